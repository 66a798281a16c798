/*
 * Builds the entry screen for a report: one count between 1 and 20, six scores between 1 and 100,
 * and seven option checkboxes, all kept in the "Examreport" SharedPreferences file. onCreate binds
 * the views and calls checknet, which either blocks the screen with an exit-only dialog when
 * offline or restores the saved values and starts a Play in-app update check. Tapping Next checks
 * the storage-write permission first, then validates the ranges, then saves everything and opens
 * activity M. The seven checkbox states live in static flags that the listeners, get_val and
 * save_val all read and write.
 */
package com.welnorel.examreportcard;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.onesignal.OneSignal;

public class S extends AppCompatActivity {
    /**
     * One count field (nos_et) and six score fields; check_val, isValid, save_val and get_val all
     * handle these seven in the same order.
     */
    EditText nos_et,aa_et,a_et,b_et,c_et,d_et,e_et;
    Button nxt_b;
    /**
     * These flags are static, so they belong to the class and outlive any single instance of this
     * screen; the checkbox listeners keep them matched to the boxes.
     */
    static  boolean isSig, isAtten, isBc, isYc, isGc, isVc, isLgc;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    Animation nxt_b_anim;
    CheckBox sig_cb,atten_cb,bc_cb,yc_cb,gc_cb,vc_cb,lgc_cb;


    //UPDATE CHECK //
    AppUpdateManager appUpdateManager;
    /**
     * Request code passed to startUpdateFlowForResult; onActivityResult hands every result
     * straight to the superclass.
     */
    public static int UPDATE_CODE = 22;
    /**
     * Fires on install-state changes from the update manager; only the DOWNLOADED state shows the
     * reload prompt.
     */
    InstallStateUpdatedListener listener = state -> {
        if(state.installStatus() == InstallStatus.DOWNLOADED)
            popUp();
    };

    /////// OneSignal///////////////////////////////////////////////////////////////

    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";

    /**
     * Both storage permissions are requested together, but checkPermission tests only the write
     * permission.
     */
    private static String[] permissionstorage={
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    ///////////////////////////////////// PERMISSION /////////////////////////////////////////////////////////

   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s);

        //////////////////////////////////////////////// OneSignal ////////////////////////////////////////
        OneSignal.initWithContext(this);
        OneSignal.setAppId(ONESIGNAL_APP_ID);

        // The views must all be bound before checknet, because get_val writes into them.
        nos_et=findViewById(R.id.nos_et_id);
        aa_et=findViewById(R.id.gs_aa_et_id);
        a_et=findViewById(R.id.gs_a_et_id);
        b_et=findViewById(R.id.gs_b_et_id);
        c_et=findViewById(R.id.gs_c_et_id);
        d_et=findViewById(R.id.gs_d_et_id);
        e_et=findViewById(R.id.gs_e_et_id);
        nxt_b=findViewById(R.id.nxt_b_id);
        sig_cb=findViewById(R.id.sig_cb_id);
        atten_cb=findViewById(R.id.atten_cb_id);
        bc_cb=findViewById(R.id.bc_cb_id);
        yc_cb=findViewById(R.id.yc_cb_id);
        gc_cb=findViewById(R.id.gc_cb_id);
        vc_cb=findViewById(R.id.vc_cb_id);
        lgc_cb=findViewById(R.id.lgc_cb_id);
        // MODE_PRIVATE keeps the file to this app; one shared editor instance is reused for every
        // save.
        sharedPreferences=getSharedPreferences("Examreport",Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();
        // This runs before any text watcher or checkbox listener is attached, so get_val's setText
        // and setChecked calls trigger neither check_val nor the single-choice logic below.
        checknet();
        nxt_b_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);

////////////////////////////////////////////// Next bttn //////////////////////////////////////////////////////////////
        nxt_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the permission the tap only starts the request and saves nothing; a
                // later tap runs the check again.
                if (checkPermission()) {
                    // The button can only be enabled once all seven fields are non-empty, so
                    // isValid always receives text to parse. For example, with nos at 25 it marks
                    // nos_et and returns false, and nothing is saved.
                    if (isValid()) {
                        nxt_b.startAnimation(nxt_b_anim);
                        save_val();
                    }
                } else {
                    requestPermission();
                }
            }
        });
        // One watcher is shared by all seven fields, so a change in any of them re-checks all
        // seven.
        TextWatcher tw=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                check_val();
            }
            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        nos_et.addTextChangedListener(tw);
        aa_et.addTextChangedListener(tw);
        a_et.addTextChangedListener(tw);
        b_et.addTextChangedListener(tw);
        c_et.addTextChangedListener(tw);
        d_et.addTextChangedListener(tw);
        e_et.addTextChangedListener(tw);
        // Signature and attendance are independent toggles; the five boxes after them form a
        // single-choice group.
        sig_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isSig=compoundButton.isChecked();
            }
        });
        atten_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isAtten=compoundButton.isChecked();
            }
        });
        bc_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checking this box clears the other four. Each cleared box runs its own listener,
                // which sets its flag to false and stops there because it is now unchecked. For
                // example, with gc checked, ticking bc leaves isBc true and isGc false.
                isBc=compoundButton.isChecked();
                // Unchecking this box clears nothing, so the group can end with no box checked.
                if(isBc){
                    yc_cb.setChecked(false);
                    gc_cb.setChecked(false);
                    vc_cb.setChecked(false);
                    lgc_cb.setChecked(false);
                }
            }
        });
        yc_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isYc=compoundButton.isChecked();
                if(isYc){
                    bc_cb.setChecked(false);
                    gc_cb.setChecked(false);
                    vc_cb.setChecked(false);
                    lgc_cb.setChecked(false);
                }
            }
        });
        gc_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isGc=compoundButton.isChecked();
                if(isGc){
                    bc_cb.setChecked(false);
                    yc_cb.setChecked(false);
                    vc_cb.setChecked(false);
                    lgc_cb.setChecked(false);
                }
            }
        });
        vc_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isVc=compoundButton.isChecked();
                if(isVc){
                    bc_cb.setChecked(false);
                    yc_cb.setChecked(false);
                    gc_cb.setChecked(false);
                    lgc_cb.setChecked(false);
                }
            }
        });
        lgc_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isLgc=compoundButton.isChecked();
                if(isLgc){
                    bc_cb.setChecked(false);
                    yc_cb.setChecked(false);
                    gc_cb.setChecked(false);
                    vc_cb.setChecked(false);
                }
            }
        });
    }
////////////////////////////////////// Check Internet //////////////////////////////////////////////////////////

    public boolean isOnline() {
        // Uses the older NetworkInfo API; the connectivity state is read once per call and never
        // watched.
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // This is null when there is no active default network, which counts as offline.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting also counts as online here.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
    public void checknet()
    {
        if (!isOnline()) {
            AlertDialog.Builder adb=new AlertDialog.Builder(S.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            // Not cancelable and offering only Exit, so the screen cannot be used offline without
            // restarting the app.
            adb.setCancelable(false);
            adb.setTitle("Alert");
            adb.setMessage("Please check your internet connection & try again");
            adb.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // finishAffinity closes this task's activities, then System.exit ends the
                    // process; onBackPressed does the same.
                    finishAffinity();
                    System.exit(0);
                }
            });
            adb.create().show();
        }
        else
        {
            // Saved values are restored and the update check runs only when online at startup.
            get_val();
            appUpdate();
        }
    }
///////////////////////////////////////// Check Values/////////////////////////////////////////////////////
    public  void check_val() {
        boolean valid = true;
        Editable nos = nos_et.getText();
        Editable aa = aa_et.getText();
        Editable a = a_et.getText();
        Editable b = b_et.getText();
        Editable c = c_et.getText();
        Editable d = d_et.getText();
        Editable e = e_et.getText();
        // An empty field disables Next, so only a screen with all seven fields filled can reach
        // isValid.
        if(nos==null||nos.length()<1||aa==null||aa.length()<1||a==null||a.length()<1 || b==null||b.length()<1 || c==null||c.length()<1 || d==null||d.length()<1||e==null||e.length()<1)
            valid = false;

        nxt_b.setEnabled(valid);

    }
    // Stops at the first field out of range and marks only that one
    public boolean isValid() {
        // All seven fields are parsed before any range check, so parsing happens even when an
        // earlier field is out of range.
        int nos = Integer.parseInt(nos_et.getText().toString());
        int aa = Integer.parseInt(aa_et.getText().toString());
        int a = Integer.parseInt(a_et.getText().toString());
        int b = Integer.parseInt(b_et.getText().toString());
        int c = Integer.parseInt(c_et.getText().toString());
        int d = Integer.parseInt(d_et.getText().toString());
        int e = Integer.parseInt(e_et.getText().toString());

        if (nos < 1 || nos > 20) {
            nos_et.setError("Enter value between 1 to 20");
            return false;
        }
        if (aa<1 || aa>100) {
            aa_et.setError("Enter value between 1 to 100");
            return false;
        }
        if (a<1 || a>100) {
            a_et.setError("Enter value between 1 to 100");
            return false;
        }
        if (b<1 || b>100 ) {
            b_et.setError("Enter value between 1 to 100");
            return false;
        }
        if (c<1 || c>100 ) {
            c_et.setError("Enter value between 1 to 100");
            return false;
        }
        if (d<1 || d>100) {
            d_et.setError("Enter value between 1 to 100");
            return false;
        }
        if (e<1 || e>100 ) {
            e_et.setError("Enter value between 1 to 100");
            return false;
        }
        return true;
    }
////////////////////////////////////////////////// Permision  ////////////////////////////////////////////////////////
    boolean checkPermission() {
        // Returns true only when the write permission is already granted; the read permission is
        // not checked.
        return (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
    }
    void requestPermission(){
        // REQUEST_EXTERNAL_STORAGE is the request code for this permission request.
        ActivityCompat.requestPermissions(this,permissionstorage,REQUEST_EXTERNAL_STORAGE);
    }

    public void save_val() {
        // The values are stored as the raw field text, not as parsed numbers, under the keys
        // get_val reads back.
        editor.putString("NOS", nos_et.getText().toString());
        editor.putString("AA", aa_et.getText().toString());
        editor.putString("A", a_et.getText().toString());
        editor.putString("B", b_et.getText().toString());
        editor.putString("C", c_et.getText().toString());
        editor.putString("D", d_et.getText().toString());
        editor.putString("E", e_et.getText().toString());
        editor.putBoolean("isAtten",isAtten);
        editor.putBoolean("isSig",isSig);
        editor.putBoolean("isBc",isBc);
        editor.putBoolean("isYc",isYc);
        editor.putBoolean("isGc",isGc);
        editor.putBoolean("isVc",isVc);
        editor.putBoolean("isLgc",isLgc);

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // M, started next, sees the new values.
        editor.apply();
        nxt();
    }

    public void nxt() {

        // Starts M on top of this screen without finishing it, so returning to this screen finds
        // the same field values.
        Intent i = new Intent(this, M.class);
        startActivity(i);
    }
    public void get_val(){
        // Keys missing on first run come back as empty strings, which leaves those fields blank.
        String nos=sharedPreferences.getString("NOS","");
        String aa=sharedPreferences.getString("AA","");
        String a=sharedPreferences.getString("A","");
        String b=sharedPreferences.getString("B","");
        String c=sharedPreferences.getString("C","");
        String d=sharedPreferences.getString("D","");
        String e=sharedPreferences.getString("E","");
        nos_et.setText(nos);
        aa_et.setText(aa);
        a_et.setText(a);
        b_et.setText(b);
        c_et.setText(c);
        d_et.setText(d);
        e_et.setText(e);

        // On first run the defaults turn on attendance, signature and gc and leave the other four
        // group boxes off.
        isAtten=sharedPreferences.getBoolean("isAtten",true);
        isSig=sharedPreferences.getBoolean("isSig",true);
        isBc=sharedPreferences.getBoolean("isBc",false);
        isYc=sharedPreferences.getBoolean("isYc",false);
        isGc=sharedPreferences.getBoolean("isGc",true);
        isVc=sharedPreferences.getBoolean("isVc",false);
        isLgc=sharedPreferences.getBoolean("isLgc",false);

        atten_cb.setChecked(isAtten);
        sig_cb.setChecked(isSig);
        bc_cb.setChecked(isBc);
        yc_cb.setChecked(isYc);
        gc_cb.setChecked(isGc);
        vc_cb.setChecked(isVc);
        lgc_cb.setChecked(isLgc);
        // Mirrors check_val for the restored strings, since setText here runs before the watcher
        // exists and cannot enable the button itself.
        nxt_b.setEnabled(!(nos.isEmpty()||aa.isEmpty()||a.isEmpty()||b.isEmpty()||c.isEmpty()||e.isEmpty()));
    }
    @Override
    public void onBackPressed() {
        // Back leaves the whole app instead of returning to an earlier screen.
        finishAffinity();
        System.exit(0);
    }
    /////////////////////////////////////////////// UPDATE QUESTION ////////////////////////////////////////////////////
    public void appUpdate(){
        // A new manager is made on each call; the field is what onDestroy and the snackbar action
        // use later.
        appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                // Only an update the Play store reports as available and allowed as IMMEDIATE
                // starts the full-screen flow; in any other case nothing is shown.
                if(appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)){
                    try {
                        // If the intent cannot be sent, the exception is printed and the screen
                        // carries on without updating.
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo,AppUpdateType.IMMEDIATE, S.this , UPDATE_CODE);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The listener is registered right away, without waiting for the info request to finish.
        appUpdateManager.registerListener(listener);
    }
    private void popUp() {
        // LENGTH_INDEFINITE keeps the prompt up until the user acts or it is dismissed.
        Snackbar snackbar =
                Snackbar.make(findViewById(android.R.id.content),"Updating",Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Reload", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // completeUpdate installs the downloaded update, which restarts the app.
                appUpdateManager.completeUpdate();
            }
        });
        snackbar.show();
    }
    @Override
    protected void onDestroy() {
        // appUpdate registered the listener only when the screen started online.
        if (appUpdateManager != null)
            appUpdateManager.unregisterListener(listener);
        super.onDestroy();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result for UPDATE_CODE is not checked here, so a cancelled or failed immediate
        // update leaves the screen as it was.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
