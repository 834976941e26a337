/*
 * Lets the user export the current configuration to a .csp file. It collects a filename and an
 * optional HWID binding, copies those choices onto the shared configuration at MainActivity.confg,
 * and then calls its SaveConfig with the lock flag. The save button and the HWID checkbox both
 * report to onClick, which tells them apart by view id. On creation the activity asks for
 * permission to write to external storage, and onRequestPermissionsResult can ask again.
 */
package com.ixveto.socksiptunnel;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public class ActivitySave extends AppCompatActivity implements  View.OnClickListener {
    CheckBox chkhwid,checksession,chkPayload;
    int LayoutDefaultHeight;
    LinearLayout layoutHWID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        Toolbar toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Export Your Config");
        // change status bar color if current Device is LOLLIPOP or newer
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.cardview_dark_background));
        }

        layoutHWID=findViewById(R.id.layoutHWID);
        chkhwid=findViewById(R.id.chkhwid);
        checksession=findViewById(R.id.chksesion);
        chkPayload=findViewById(R.id.chkpayload);
        // Only the HWID checkbox and the save button report to this listener, so clicks on the
        // session and payload checkboxes just toggle them.
        chkhwid.setOnClickListener(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.btnSave).setOnClickListener(this);
        SolicitarPermiso();
    }

    @Override
    public void onClick(View v) {
        // These views are looked up on every click, including HWID checkbox clicks, because one
        // handler serves both sources.
        EditText edtFilename=findViewById(R.id.edtFilename);
        CheckBox chkislock=findViewById(R.id.isLock);
        EditText edthwid=findViewById(R.id.edthwid);
        String filename=edtFilename.getText().toString();
        String hwid=edthwid.getText().toString();
        if(v.getId()==R.id.btnSave) {
            if(filename.isEmpty()){
                Toast.makeText(this,"Filename is empty",Toast.LENGTH_LONG).show();
                return;
            }
            if(chkhwid.isChecked() && hwid.equals("")){
                Toast.makeText(this,"Please Set HWID",Toast.LENGTH_LONG).show();
                return;
            }
            // When HWID binding is off, the three fields keep whatever values they already had on
            // the shared configuration.
            if(chkhwid.isChecked()){
                MainActivity.confg.BlockPayload=chkPayload.isChecked();
                MainActivity.confg.HWID=hwid.trim();
                MainActivity.confg.STARTHWID=checksession.isChecked();
                //obligar a bloquear la configu
                chkislock.setChecked(true);
            }
            // SaveConfig returns false on any exception while writing. Only success closes the
            // screen; a failure leaves the form filled in so the user can retry.
            if(!MainActivity.confg.SaveConfig(filename,chkislock.isChecked())){
                Toast.makeText(this,"Not posible to save Config",Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(this,"Config saved /sdcard/SocksIP/"+filename+".csp",Toast.LENGTH_LONG).show();
                finish();
            }
            return;
        }

        if(v.getId()==R.id.chkhwid){
           if(chkhwid.isChecked()){
               // Only alpha changes. Faded checkboxes still take clicks and keep their state, but
               // their values are read only when HWID binding is checked.
               checksession.animate().setDuration(500).alpha(1);
               chkPayload.animate().setDuration(500).alpha(1);
           }else {
               chkPayload.animate().setDuration(500).alpha(0);
               checksession.animate().setDuration(500).alpha(0);
           }
        }
    }

    /**
     * Below API 23 nothing is requested, because permissions there are granted at install. Request
     * code 25 is the one matched in onRequestPermissionsResult.
     */
    private void  SolicitarPermiso(){
        if(this.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,this.getPackageName())!= PackageManager.PERMISSION_GRANTED){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},25);
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Re-checks after an answer to request 25, so a denial prompts again immediately, unless
        // the user chose never to be asked again: the request would then be denied at once, in a loop.
        if(requestCode==25 && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            SolicitarPermiso();
        }
    }
}
