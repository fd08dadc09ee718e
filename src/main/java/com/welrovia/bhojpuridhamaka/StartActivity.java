/*
 * Runs the launch screen. It restores four cached link strings from shared preferences into
 * Config, then keeps them current from four Firebase children ("content", "toomuch", "blink",
 * "chkmat") and writes each update back. Once the "blink" link is known, fetchAlerts reads a JSON
 * alert list from it. That list can show a non-cancelable install prompt or call checkDigit, which
 * sets statusChecker from the "chkmat" link. clickPlay then routes by statusChecker to one of two
 * screens. One ProgressDialog spinner is shared by onCreate, onDataChange and both fetches, and
 * each of them shows or dismisses it.
 */
package com.welrovia.bhojpuridhamaka;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends AppCompatActivity implements
        ValueEventListener{



    /**
     * Persisted under "checkValidLinks" and set true on the first "toomuch" update. onCreate uses
     * it to choose between fetching at once from cached links and waiting for Firebase.
     */
    boolean CheckValidLinks=false;
    SharedPreferences pref;
    /**
     * Holds the preference writes staged by onDataChange, which commits them at the end of each
     * callback.
     */
    SharedPreferences.Editor editor;


    private ProgressDialog pdia;

    FirebaseDatabase firebaseDatabase;
    private DatabaseReference mRootReference;

    private DatabaseReference mloveChildReference;
    private DatabaseReference mMoreAppChildReference;
    private DatabaseReference mDialogChildReference;
    private DatabaseReference mCheckerChildReference;
    /**
     * Holds 0 or 1 as last reported by checkDigit. It keeps the int default 0 until a response
     * sets 1, so clickPlay before that opens CallMyVideoList.
     */
    public int statusChecker;


    ConnectivityManager connMgr;
    NetworkInfo networkInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StartAppAd.showSplash(this, savedInstanceState);
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);

        setContentView(R.layout.activity_start);

        pref = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor=pref.edit();

        // Cached links are read before any network work, so a later run can fetch without waiting
        // for Firebase. A key that was never stored reads as the default given here.
        Config.jsonurllove = pref.getString("content","");
        Log.d("PrefLinks", "onCreate: "+Config.jsonurllove);
        Config.jsonurlmoreapps = pref.getString("toomuch","");
        Log.d("PrefLinks", "onCreate: "+Config.jsonurlmoreapps);
        Config.jsonurldialog = pref.getString("blink","");
        Log.d("PrefLinks", "onCreate: "+Config.jsonurldialog);
        Config.jsonurlchecker = pref.getString("chkmat","");
        Log.d("PrefLinks", "onCreate: "+Config.jsonurlchecker);


        // Read once at start and only changed again by the "toomuch" branch of onDataChange.
        CheckValidLinks=pref.getBoolean("checkValidLinks",false);



        pdia = new ProgressDialog(this);
        pdia.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pdia.setCancelable(false);


        connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = connMgr.getActiveNetworkInfo();

        // Offline, only the exit dialog appears. No fetch runs and no Firebase listener is
        // attached, which onDestroy detects through mRootReference staying null.
        if (!isConnected(StartActivity.this)) buildDialog(StartActivity.this).show();
        else {


        // On first run nothing is fetched here; the spinner stays until the "toomuch" update in
        // onDataChange, and the fetch waits for both it and the "blink" link. Later runs fetch at
        // once with the cached links.
        if(!CheckValidLinks){
            pdia.setMessage("Loading...");
            pdia.setCancelable(false);
            pdia.show();
            Log.d("Dialog Show", "onCreate: Dialog Show");
        }else{
            pdia.setMessage("Loading...");
            pdia.setCancelable(false);
            fetchAlerts();
        }



        // All four children share this one listener, and onDataChange tells them apart by snapshot
        // key. Each listener fires once with the current value and again on every change.
        firebaseDatabase = FirebaseDatabase.getInstance();
        mRootReference = firebaseDatabase.getReference();

        mloveChildReference = mRootReference.child("content");
        mMoreAppChildReference = mRootReference.child("toomuch");
        mDialogChildReference = mRootReference.child("blink");
        mCheckerChildReference = mRootReference.child("chkmat");

            mloveChildReference.addValueEventListener(this);
            mMoreAppChildReference.addValueEventListener(this);
            mDialogChildReference.addValueEventListener(this);
            mCheckerChildReference.addValueEventListener(this);
        }
    }



    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {

        // A child with no value gives null and is skipped without a commit, so its cached link
        // stays as it was.
        if (dataSnapshot.getValue(String.class) != null) {

            String key = dataSnapshot.getKey();

            if (key.equals("content")) {
                Config.jsonurllove = dataSnapshot.getValue(String.class);
                editor.putString("content", Config.jsonurllove);
                Log.d("hiiii", "hello" + Config.jsonurllove);

            }
            else if (key.equals("toomuch")) {
                Config.jsonurlmoreapps = dataSnapshot.getValue(String.class);
                editor.putString("toomuch", Config.jsonurlmoreapps);
                Log.d("hiiii", "hello"+Config.jsonurlmoreapps);

                // The fetch starts at most once from here, on the first "toomuch" update of a run
                // that began without the flag, once the "blink" link is known; if it is not yet,
                // the "blink" update starts it. Later updates only refresh the stored link.
                if(!CheckValidLinks && !Config.jsonurldialog.isEmpty()){
                    fetchAlerts();
                }

                // The flag is set after the fetch check, so only the first "toomuch" update of a
                // flagless run can start a fetch. Persisting it lets the next launch fetch from
                // cached links straight from onCreate.
                CheckValidLinks=true;
                editor.putBoolean("checkValidLinks", CheckValidLinks);
                // Ends the first-run spinner shown in onCreate.
                if (pdia != null) {
                    if(pdia.isShowing()) {
                        Log.d("Dialog Hide", "onCreate: Dialog Dismis");
                        pdia.dismiss();
                    }
                }
            }
            else if (key.equals("blink")) {
                // Read before the link is overwritten. It is true only when a "toomuch" update
                // already came and found no "blink" link. Trace: on a first run "toomuch" arrives
                // first, skips the fetch and sets the flag; "blink" then arrives with the flag
                // true and the link empty, so it fetches. If "blink" comes first, the flag is
                // false, nothing fetches here, and "toomuch" starts the fetch.
                boolean fetchWaits = CheckValidLinks && Config.jsonurldialog.isEmpty();
                Config.jsonurldialog = dataSnapshot.getValue(String.class);
                editor.putString("blink", Config.jsonurldialog);
                Log.d("hiiii", "hello"+Config.jsonurldialog);
                if (fetchWaits) {
                    fetchAlerts();
                }

            }
            else if (key.equals("chkmat")) {
                Config.jsonurlchecker = dataSnapshot.getValue(String.class);
                editor.putString("chkmat", Config.jsonurlchecker);
                Log.d("hiiii", "hello"+Config.jsonurlchecker);

            }

            // commit writes synchronously, so each updated link is on disk before the next
            // callback or a restart.
            editor.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Offline, no listener was added.
        if (mRootReference != null) {
            // Removing the shared listener from each child stops Firebase from calling back into a
            // destroyed activity.
            mloveChildReference.removeEventListener(this);
            mMoreAppChildReference.removeEventListener(this);
            mDialogChildReference.removeEventListener(this);
            mCheckerChildReference.removeEventListener(this);
        }
    }

    /**
     * A cancelled read is ignored, so the cached links and the spinner stay as they were.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {

    }

    /**
     * Shows the spinner and GETs the JSON at the current "blink" link. Each call builds a new
     * Volley queue.
     */
    private void fetchAlerts() {

        pdia.show();

        RequestQueue rq = Volley.newRequestQueue(this);
        rq.add(new JsonObjectRequest(Request.Method.GET, Config.jsonurldialog, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        pdia.dismiss();
                        try {
                            // Entries of "Alert" are handled in order. An "alertnum" of "0" runs
                            // checkDigit. A value of "1" shows the install prompt, with "sabd" as
                            // the id and "sidhu" as the message. Other values are ignored. A
                            // missing field throws, which skips the remaining entries.
                            JSONArray jarray = response.getJSONArray("Alert");

                            for (int i = 0; i < jarray.length(); i++) {
                                JSONObject object = jarray.getJSONObject(i);

                                String isCheck = object.getString("alertnum");
                                Log.d("isCheck", "onResponse: "+isCheck);

                                if(isCheck.equals("0")){

                                    checkDigit();

                                }
                                else if(isCheck.equals("1")) {
                                    Log.d("1Log", "onResponse: "+isCheck);

                                    String playstoreid = object.getString("sabd");
                                    String newmsg = object.getString("sidhu");
                                    callNewAppDialog(playstoreid,newmsg);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only hides the spinner, and statusChecker keeps its value.
                pdia.dismiss();
            }
        }));
    }

    private void checkDigit() {
        // Follows the same pattern as fetchAlerts, but against the "chkmat" link.
        final RequestQueue rq = Volley.newRequestQueue(this);

        pdia.show();

        rq.add(new JsonObjectRequest(Request.Method.GET, Config.jsonurlchecker, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {


                        try {
                            // Entries are applied in order, so across several "rakam" values the
                            // last "0" or "1" wins. Other values leave statusChecker unchanged.
                            // For example, "1", "x", "0" ends at 0.
                            JSONArray jarray = response.getJSONArray("nakki");
                            for (int i = 0; i < jarray.length(); i++) {
                                JSONObject object = jarray.getJSONObject(i);

                                String isCheck = object.getString("rakam");
                                Log.d("isCheck", "onResponse: "+isCheck);

                                if(isCheck.equals("0")){

                                    statusChecker=0;
                                    Log.d("check01", "onResponse: "+statusChecker);

                                }
                                else if(isCheck.equals("1")) {
                                   statusChecker=1;
                                    Log.d("check01", "onResponse: "+statusChecker);


                                }
                            }

                            // The spinner is dismissed on success, on a parse failure and on a
                            // network error alike.
                            pdia.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            pdia.dismiss();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pdia.dismiss();

            }
        }));
    }




    /**
     * The dialog is non-cancelable and has only the INSTALL button, so it stays until that button
     * is pressed. Pressing it opens the store page for playstoreid and finishes this activity.
     */
    public void callNewAppDialog(final String playstoreid, String newmsg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(StartActivity.this);
        alertDialog.setTitle("Hot Bhojpuri Video Songs");

        alertDialog.setMessage(newmsg);

        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("INSTALL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + playstoreid)));
                        finish();
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + playstoreid)));
                        finish();
                    }
            }
        });

        alertDialog.show();
    }


    /**
     * Returns true only when there is an active network that is connected or connecting and Wi-Fi
     * or mobile is also in that state. For example, an active network of another type, with both
     * Wi-Fi and mobile down, returns false.
     */
    public boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            android.net.NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            android.net.NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if ((mobile != null && mobile.isConnectedOrConnecting()) || (wifi != null && wifi.isConnectedOrConnecting()))
                return true;
            else return false;
        } else

            return false;
    }



    public AlertDialog.Builder buildDialog(Context c) {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle("No Internet connection.");
        builder.setMessage("You have no internet connection");

        // Ok finishes the activity and then ends the whole process with System.exit, so the app
        // does not continue without a connection.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
                System.exit(0);


            }
        });


        return builder;
    }

    /**
     * Any other statusChecker value does nothing; checkDigit only ever sets 0 or 1.
     */
    public void clickPlay(View v){

        if(statusChecker==0){
            Intent intent = new Intent(StartActivity.this, CallMyVideoList.class);
            startActivity(intent);

        } else if (statusChecker==1){
            Intent intent = new Intent(StartActivity.this, MainActivity.class);
            startActivity(intent);
        }

    }


    @Override
    public void onBackPressed() {
        // This screen is finished, so leaving BackDialogActivity does not return here.
        Intent intent = new Intent(StartActivity.this, BackDialogActivity.class);
        startActivity(intent);
        finish();
    }
}
