/*
 * Holds the tunnel settings as public fields, loaded from the "SocksIp" shared preferences on
 * construction and written back by SavePreferences. SaveConfig puts the fields into JSON, passes
 * the bytes through cifrado.Encrypt with Key, and writes a .csp file under SDcard. LoadConfig
 * reverses this with cifrado.Decrypt and picks one of two readers. The newer reader compares a
 * stored HWID with nativo.getid and may take host, proxy and mode from a separate "TMP" preference
 * file that saveTMP fills. Limpiar and the older reader restart MainActivity through its static
 * actividad reference.
 */
package com.ixveto.socksiptunnel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.ixveto.socksiptunnel.utis.Cifrado;
import com.ixveto.socksiptunnel.utis.nativo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONObject;

import lorvevel.Lorvevel;

public class Configuration {
    /**
     * Static, so it is computed once when the class loads, and every instance writes under the
     * same directory.
     */
    public static String SDcard= Environment.getExternalStorageDirectory().getAbsolutePath()+"/SocksIP";
    private String XML_CONFIG="SocksIp",XML_TMP_CONFIG="TMP";
    Cifrado cifrado=new Cifrado();

    /**
     * Set only when a locked file is loaded by the older reader. SavePreferences stores it under
     * "PATH", but the constructor never reads that key back, so it starts empty on each
     * construction.
     */
    public String PATH_EXTERNAL_SAVED="";
    public String HWID="";
    public boolean Locked=false;
    public int mode=0;
    public String Host ="";
    public String pass="";
    public String Destine ="";
    public boolean EnableProxy =false;
    public String ProxyServer ="";
    public boolean EnableWake =false;
    public String SimpleHost="";
    public String RequestHTTP="";
    public boolean EnableKeep=false;
    public boolean STARTHWID=false;
    public boolean BlockPayload=false;
    /**
     * The same key feeds both Encrypt in SaveConfig and Decrypt in LoadConfig.
     */
    private byte[] Key= Lorvevel.getkey();
    private String BLOCK_PAYLOAD="BLOCK_PAYLOAD";
    private String STARTHWID_TAG="START_HWID";
    private String HWID_TAG="HWID";
    private String SIMPLEHOST="SIMPLEHOST";
    private String REQUESTHTTP="REQUESTHTTP";
    private String ENABLE_WAKE_LOCK ="EnableWakeLock";
    private String ENABLE_KEEP_ALIVE="EnableKeep" ;
    private Context context;
    SharedPreferences preferences ;
    SharedPreferences preferencesTMP ;
    /**
     * HWID, STARTHWID and BlockPayload are not read from preferences; they start at their defaults
     * on every construction.
     */
    public Configuration(Context ctx){
        preferencesTMP= ctx.getSharedPreferences(XML_TMP_CONFIG,Context.MODE_PRIVATE);
        preferences=ctx.getSharedPreferences(XML_CONFIG,Context.MODE_PRIVATE);
        // Missing keys fall back to mode 0, empty strings and false, so a first run gives an empty
        // configuration.
        mode=preferences.getInt("mode",0);
        Locked=preferences.getBoolean("Locked",false);
        Host =preferences.getString("Host","");
        pass=preferences.getString("pass","");
        Destine =preferences.getString("Destine","");
        EnableProxy =preferences.getBoolean("EnableProxy",false);
        ProxyServer =preferences.getString("ProxyServer","");
        EnableWake =preferences.getBoolean(ENABLE_WAKE_LOCK,false);
        EnableKeep=preferences.getBoolean(ENABLE_KEEP_ALIVE,false);
        SimpleHost=preferences.getString(SIMPLEHOST,"");
        RequestHTTP=preferences.getString(REQUESTHTTP,"");
        context=ctx;
    }
    /**
     * Returns the same instance the constructor read from, so edits made through it change what
     * the next construction loads.
     */
    public SharedPreferences GetInstanceOfSharedpreference(){
         return  preferences;
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background. HWID,
     * STARTHWID and BlockPayload are not stored here.
     */
    public void SavePreferences(){
        SharedPreferences.Editor ed=preferences.edit();
        ed.putBoolean("Locked",Locked);
        ed.putInt("mode",mode);
        ed.putString("Host", Host);
        ed.putString("pass",pass);
        ed.putString("Destine", Destine);
        ed.putBoolean("EnableProxy", EnableProxy);
        ed.putString("ProxyServer", ProxyServer);
        ed.putString("PATH",PATH_EXTERNAL_SAVED);
        ed.putBoolean(ENABLE_WAKE_LOCK, EnableWake);
        ed.putBoolean(ENABLE_KEEP_ALIVE,EnableKeep);
        ed.putString(SIMPLEHOST,SimpleHost);
        ed.putString(REQUESTHTTP,RequestHTTP);
        ed.apply();

    }

    public void Limpiar(){
        // Clears every key in "SocksIp", but the "TMP" file used by saveTMP and loadTMP is left as
        // it is.
        preferences.edit().clear().apply();
        MainActivity.actividad.finish();
        MainActivity.actividad.startActivity(new Intent(MainActivity.actividad,MainActivity.class));
    }
    public boolean SaveConfig(String filename,boolean Locked){
        // The argument overwrites the field before anything is written, so the field changes even
        // if the write later fails.
        this.Locked=Locked;
        String filePath=SDcard+"/"+filename+".csp";
        File Diroutput=new File(SDcard);
        if(!Diroutput.exists()){
            // mkdir creates only the last level. If it fails, the FileOutputStream below throws
            // and the method returns false. Example: filename "trip" gives SDcard + "/trip.csp",
            // and any existing file with that name is truncated.
            Diroutput.mkdir();
        }
        File FileOutput=new File(filePath);

        try (FileOutputStream fos=new FileOutputStream(FileOutput)) {
            JSONObject obj=new JSONObject();
            obj.put("Locked",Locked);
            obj.put("mode",mode);
            obj.put("Host",Host);
            obj.put("pass",pass);
            obj.put("Destine",Destine);
            obj.put("EnableProxy",EnableProxy);
            obj.put("ProxyServer",ProxyServer);
            obj.put(SIMPLEHOST,SimpleHost);
            obj.put(HWID_TAG,HWID);
            obj.put(STARTHWID_TAG,STARTHWID);
            obj.put(REQUESTHTTP,RequestHTTP);
            obj.put(BLOCK_PAYLOAD,BlockPayload);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            fos.write(cifrado.Encrypt(Key,obj.toString().getBytes()));
            fos.flush();
            fos.close();
            return true;
        }catch (Exception ex){
            Log.e(Configuration.class.getName(),ex.getMessage()+" KEy lengt "+Key.length);
        }

        return false;
    }

    /**
     * newFormat decides which reader runs: LoadNewFormat checks the HWID and does not save or restart,
     * while the old path saves and restarts MainActivity.
     */
    public boolean LoadConfig(File  FileInfo,boolean newFormat){
        try {
            FileInputStream file=new FileInputStream(FileInfo);
            // The buffer is sized to the file length and filled by a single read call.
            byte[] contenidoFile=new byte[(int)FileInfo.length()];
            file.read(contenidoFile);
            file.close();
            String contenido= cifrado.Decrypt(Key,contenidoFile);
            JSONObject obj=new JSONObject(contenido);
            if(newFormat){
                // The new format returns straight away, without saving preferences or restarting
                // the activity.
                return LoadNewFormat(obj);
            }
            // A missing key makes getBoolean or getString throw, and the catch below reports it.
            // In the locked case the settings fields keep their current values and only the file
            // path is recorded.
            Locked=obj.getBoolean("Locked");
            if(!Locked){
                mode=obj.getInt("mode");
                Host=obj.getString("Host");
                pass=obj.getString("pass");
                Destine =obj.getString("Destine");
                EnableProxy =obj.getBoolean("EnableProxy");
                ProxyServer =obj.getString("ProxyServer");
                SimpleHost=obj.getString(SIMPLEHOST);
                RequestHTTP=obj.getString(REQUESTHTTP);
            }else{
                PATH_EXTERNAL_SAVED=FileInfo.getAbsolutePath();
            }
            SavePreferences();
            MainActivity.actividad.finish();
            MainActivity.actividad.startActivity(new Intent(MainActivity.actividad,MainActivity.class));
            return true;
        }catch (Exception ex){
           // Every failure ends here: an unreadable file, decryption, bad JSON or a missing key.
           Toast.makeText(context,"Incompatible Config SocksIP update APK",Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
        return false;
    }
    private boolean LoadNewFormat(JSONObject obj){

        try {
            String HWID_SAVED =obj.getString(HWID_TAG);
            boolean STARTHWID_SAVED =obj.getBoolean(STARTHWID_TAG);
            String HWID_INSTALL="";
            // An empty saved HWID skips the device check, and HWID_INSTALL stays empty. Example:
            // saved "abc", device "xyz" and STARTHWID false gives the toast and false with no
            // field changed. With STARTHWID true, the mismatch is accepted.
            if(!HWID_SAVED.equals("")) {
                HWID_INSTALL = nativo.getid(context);
                if (!HWID_SAVED.equals(HWID_INSTALL) && !STARTHWID_SAVED) {
                    Toast.makeText(context, Lorvevel.getstr(0), Toast.LENGTH_LONG).show();
                    return false;
                }

            }
            // Fields are assigned one by one, so an exception partway through leaves the earlier
            // ones already changed. SimpleHost and RequestHTTP are never read in this format.
            mode = obj.getInt("mode");
            Host = obj.getString("Host");
            if(STARTHWID_SAVED){
                // With STARTHWID set, pass comes from the device id rather than from the file.
                pass=HWID_INSTALL;
            }else {
                pass = obj.getString("pass");
            }
            BlockPayload=obj.getBoolean(BLOCK_PAYLOAD);
            Destine = obj.getString("Destine");
            EnableProxy = obj.getBoolean("EnableProxy");
            ProxyServer = obj.getString("ProxyServer");
            Locked=obj.getBoolean("Locked");
            // Host, proxy and mode are replaced by the "TMP" values. Defaults (empty, false, 0)
            // apply if saveTMP never ran.
            if(!BlockPayload && Locked){
                loadTMP();
            }
            if(STARTHWID_SAVED){
                // Only ever set to true here; a file without STARTHWID leaves the earlier value in
                // place.
                STARTHWID=true;
            }
        }catch (Exception ex){
            Toast.makeText(context,"Incompatible Config SocksIP update APK",Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
    private void loadTMP(){
        Host=preferencesTMP.getString("TMP_HOST","");
        EnableProxy=preferencesTMP.getBoolean("TMP_EP",false);
        ProxyServer=preferencesTMP.getString("TMP_SP","");
        mode=preferencesTMP.getInt("TMP_MODE",0);
    }
    /**
     * Stores the four fields that loadTMP restores, under keys that only these two methods use.
     */
    public void saveTMP(){
        SharedPreferences.Editor ed=preferencesTMP.edit();
        ed.putString("TMP_HOST",Host);
        ed.putBoolean("TMP_EP",EnableProxy);
        ed.putString("TMP_SP",ProxyServer);
        ed.putInt("TMP_MODE",mode);
        ed.apply();
    }
}
