/*
 * Drives the tunnel's settings form. It fills the fields from the shared MainActivity.confg,
 * writes edits back to it on pause and before a start, and switches the tunnel on or off from one
 * button. A start click copies the form into the config; a worker thread then checks the required
 * fields and resolves the server and proxy addresses, and the UI thread asks for VPN consent and
 * runs a checkConn task. A stop click re-enables the form, stops ServiceVpn and ignores further
 * clicks for two seconds through the static paroTotal flag. An EventBus message with code 0,
 * delivered only between onStart and onStop, starts ServiceVpn and puts the form into its running
 * state.
 */
package com.ixveto.socksiptunnel.fragmentos;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.ixveto.socksiptunnel.AdsManager;
import com.ixveto.socksiptunnel.Configuration;
import com.ixveto.socksiptunnel.MainActivity;
import com.ixveto.socksiptunnel.R;
import com.ixveto.socksiptunnel.ServicioVPN.ServiceVpn;
import com.ixveto.socksiptunnel.utis.MessageEvent;
import com.ixveto.socksiptunnel.utis.checkConn;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles clicks of both the start/stop button and the proxy checkbox in onClick, telling them
 * apart by view id.
 */
public class Principal extends Fragment implements View.OnClickListener {

    LinearLayout contenedor;
    EditText pass, Destine, ProxyServer, Host;
    Spinner spinner;
    /**
     * Whether this fragment treats the tunnel as up. It is seeded from ServiceVpn.RunningService
     * when the view is created, and while the service runs it decides whether a click stops the
     * tunnel (true) or asks to start it again (false).
     */
    boolean serviceStartedtmp = false;
    /**
     * Swallows the spinner's first selection callback, so loading a config does not trigger the
     * host-swapping logic.
     */
    private boolean loaded = false;
    Button btn;

    CheckBox chckProxy;
    /**
     * Static, so it spans fragment instances. It is true from a stop click until the two-second
     * timer in ParoTotal clears it, and button clicks are ignored meanwhile.
     */
    public static boolean paroTotal=false;
    // SnackbarManager holds a bar queued behind the shown one only weakly: kept here, a GC during
    // the shown bar's exit cannot drop the newest error message.
    Snackbar errBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.principal, container, false);

        // Snapshot of the service state taken before the views are built, so a view recreated
        // while the tunnel runs starts in the stop-capable state.
        serviceStartedtmp = ServiceVpn.RunningService;

        SetViews(view);
        // A running tunnel disables the form and turns the button into STOP; otherwise the button
        // keeps its layout text.
        if (ServiceVpn.RunningService) {
            enableViews(contenedor, false, MainActivity.confg.Locked);
            HandleButton(false);
        }

        return view;
    }

    /**
     * loading and config all UI
     * @param view
     */

    private void SetViews(View view)
    {

        // Order matters: configIDs finds the views the later calls use, and SetSpinner must attach
        // the adapter before LoadConfig calls setSelection on it.
        configIDs(view);
        SetSpinner(view);
        LoadConfig();

        AdsManager manager = new AdsManager(getContext(), view, getActivity());
        manager.CargarAdview();

    }

    /**
     * config the onclik event to spinner
     */
    private void SetOnClickSpinner() {

        if (!MainActivity.confg.Locked) {

            // a view made again, e.g. back from the back stack, gets its own first selection event
            loaded = false;
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Read before the setText below, so the text the user was editing is what gets
                    // stored.
                    String tmpHost = Host.getText().toString();

                    if (!loaded) {
                        loaded = true;
                        return;
                    }

                    // Each mode keeps its own host text. With "a" shown in Request Modify,
                    // choosing position 0 stores "a" in Host and RequestHTTP and shows SimpleHost;
                    // going back to 1 stores the current text in Host and SimpleHost and shows
                    // RequestHTTP.
                    switch (position){
                        case 0:
                            Host.setText(MainActivity.confg.SimpleHost);
                            MainActivity.confg.Host = tmpHost;
                            MainActivity.confg.RequestHTTP = tmpHost;
                            break;

                        case 1:
                            Host.setText(MainActivity.confg.RequestHTTP);
                            MainActivity.confg.Host = tmpHost;
                            MainActivity.confg.SimpleHost = tmpHost;
                            break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * Load config of object config of MainActivity
     */
    private void LoadConfig() {

        Configuration config = MainActivity.confg;

        if (!config.Locked) {

            // The selection is set before the listener is attached at the end of this branch; the
            // callback it causes is the one the loaded flag discards.
            spinner.setSelection(config.mode);
            Host.setText(config.Host);
            pass.setText(config.pass);
            Destine.setText(config.Destine);
            chckProxy.setChecked(config.EnableProxy);
            ProxyServer.setText(config.ProxyServer);
            showProxyServer(chckProxy.isChecked());
            SetOnClickSpinner();

        } else {

            // A locked config is reloaded from the file whose path is stored under "PATH" in
            // shared preferences. Fields are masked and disabled only when that load returns true;
            // otherwise they keep their layout contents.
            if (config.LoadConfig(new File(config.GetInstanceOfSharedpreference().getString("PATH", "")), true)) {
                Host.setText("*************");
                pass.setText("*************");
                Destine.setText("**********");
                ProxyServer.setText("***********");
                enableViews(contenedor, false, MainActivity.confg.Locked);

                // BlockPayload false leaves Host, proxy and mode editable even on a locked config.
                if (!config.BlockPayload) {
                    enableNotBlockPayload(config);
                }
            }

        }
    }

    /**
     * Shows the real host and proxy values and makes the host, proxy checkbox, proxy field and
     * mode editable. Every setEnabled gets !BlockPayload, which is true on both callers' paths
     * because each checks BlockPayload first.
     */
    private void enableNotBlockPayload(Configuration config) {

        Host.setText(config.Host);
        Host.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE|InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        Host.setEnabled(!config.BlockPayload);
        chckProxy.setEnabled(!config.BlockPayload);
        chckProxy.setChecked(config.EnableProxy);
        // The proxy field takes the host field's multi-line input type, replacing the password
        // type enableViews may have set.
        ProxyServer.setInputType(Host.getInputType());
        ProxyServer.setText(config.ProxyServer);
        ProxyServer.setEnabled(!config.BlockPayload);
        showProxyServer(chckProxy.isChecked());
        spinner.setEnabled(!config.BlockPayload);
        spinner.setSelection(config.mode);

    }

    /**
     * Sets the respective identifiers to the inserted GUI elements
     * @param view
     */

    private void configIDs(View view) {
        Host = view.findViewById(R.id.payload);
        pass = view.findViewById(R.id.pass);
        Destine = view.findViewById(R.id.ipport);
        chckProxy = view.findViewById(R.id.enableProxy);
        ProxyServer = view.findViewById(R.id.proxyServer);
        btn = view.findViewById(R.id.btnst);
        contenedor = view.findViewById(R.id.contenedor);

        btn.setOnClickListener(this);
        chckProxy.setOnClickListener(this);
        spinner = view.findViewById(R.id.modo);
    }

    /**
     * Sets and configures the spinner object
     * @param view
     */
    private void SetSpinner(View view) {
        // Builds one row per mode with keys matching "from". The row order fixes the positions, 0
        // for Simple Modify and 1 for Request Modify, that the selection switch and config.mode
        // rely on.
        String[] from = {"name", "image"};
        String[] names = new String[]{"Simple Modify", "Request Modify"};
        int[] img = new int[]{R.drawable.settings, R.drawable.edit};
        ArrayList<Map<String, String>> map = new ArrayList<>();
        int i = 0;
        while (i < names.length) {
            HashMap<String, String> el = new HashMap<>();
            el.put("name", names[i]);
            // The drawable id goes in as a string because the map holds strings; SimpleAdapter
            // parses such a string as a resource id when binding it to an ImageView.
            el.put("image", "" + img[i]);
            map.add(el);
            i++;
        }

        SimpleAdapter adapter = new SimpleAdapter(getActivity(), map, R.layout.spiner, from, new int[]{R.id.textView2, R.id.imageView2});
        spinner.setAdapter(adapter);
    }

    /**
     * Set values of the edithext and checkbox to MainActivity object
     */
    private void ConfigurarConfig() {
        Configuration config = MainActivity.confg;

        // An unlocked config takes every field from the form and clears PATH_EXTERNAL_SAVED.
        if (!config.Locked) {

            config.mode = spinner.getSelectedItemPosition();
            config.Locked = false;
            config.Host = Host.getText().toString();
            config.pass = pass.getText().toString();
            config.Destine = Destine.getText().toString();
            config.EnableProxy = chckProxy.isChecked();
            config.ProxyServer = ProxyServer.getText().toString();
            config.PATH_EXTERNAL_SAVED = "";
        }

        // A locked config with an editable payload takes only host, proxy and mode, so the
        // asterisk placeholders in the password and server fields never reach the config.
        if (config.Locked && !config.BlockPayload) {

            config.Host = Host.getText().toString();
            config.ProxyServer = ProxyServer.getText().toString();
            config.EnableProxy = chckProxy.isChecked();
            config.mode = spinner.getSelectedItemPosition();

        }

    }


    /**
     * have to recieve all messages of event bus
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event){

        // Only code 0 acts; all other codes are ignored here.
        if (event.code==0){
            finalizarConexion();
        }

    }

    private void finalizarConexion(){
        // Starts ServiceVpn through the static MainActivity.actividad, then shows STOP, disables
        // the form and records the tunnel as started, so the next click stops it.
        Intent upIntent= new Intent(MainActivity.actividad, ServiceVpn.class);
        MainActivity.actividad.startService(upIntent);
        HandleButton(false);
        enableViews(contenedor,false,MainActivity.confg.Locked);
        serviceStartedtmp = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so messages posted while the fragment is stopped are not
        // delivered to it.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onPause() {

        // An unlocked config is saved with SavePreferences unless MainActivity.LoadingConfig is
        // set.
        if (!MainActivity.confg.Locked && !MainActivity.LoadingConfig) {
            ConfigurarConfig();
            MainActivity.confg.SavePreferences();
        }

        // A locked config with an editable payload goes through saveTMP instead of
        // SavePreferences.
        if (MainActivity.confg.Locked && !MainActivity.confg.BlockPayload){
            ConfigurarConfig();
            MainActivity.confg.saveTMP();
        }
        // The LoadingConfig skip lasts for one pause only.
        MainActivity.LoadingConfig=false;

        super.onPause();
    }

    @Override
    public void onClick(View v) {


        if (v.getId() == R.id.enableProxy) {

            if (chckProxy.isChecked()) {
                showProxyServer(true);
            }else showProxyServer(false);

        }

        if (v.getId()==R.id.btnst){

            if (paroTotal){
                return;
            }

            // The form is copied into the config first, because the worker thread validates and
            // reads the config, not the views.
            ConfigurarConfig();

            ManejarBoton(MainActivity.confg,getActivity());

        }

    }


    private void ManejarBoton(final Configuration config,final Activity actividad){

        // With no tunnel running, validation and name lookups run off the main thread, because
        // InetAddress.getByName blocks on the network, which Android forbids on the UI thread.
        // With a tunnel running, the click stops it when serviceStartedtmp is true and asks to
        // start again when it is false.
        if (!ServiceVpn.RunningService){

            Thread thread =new Thread(new Runnable() {
                @Override
                public void run() {

                    try {

                        // Any exception inside this block, for example a null field, ends the
                        // attempt with no message.
                        if (config.Host.isEmpty() || config.pass.isEmpty() || config.Destine.isEmpty()) {
                            ShowErrMessage("Required Host,pass and server",actividad);
                            return;
                        }


                        if (config.EnableProxy && config.ProxyServer.isEmpty()) {
                            ShowErrMessage("If proxy enabled, please set host the proxy server",actividad);
                            return;
                        }

                        // Null covers a wrong number of colons, a bad port or a failed lookup.
                        // After a failed lookup GetIP has already shown the resolver's message, so
                        // two bars may queue, and errBar holds the later one.
                        InetSocketAddress socketAddress = GetIP(config,false);
                        if (socketAddress == null) {
                            ShowErrMessage("IP server is invalid",actividad);
                            return;
                        }

                        // Destine is overwritten with the resolved "host:port", so a hostname
                        // becomes its numeric address.
                        MainActivity.confg.Destine = socketAddress.getHostString() + ":" + socketAddress.getPort();

                        if (config.EnableProxy) {
                            InetSocketAddress proxyAddress = GetIP(config, true);
                            if (proxyAddress == null) {
                                ShowErrMessage("Verify your server Format or valid hostname PROXY",actividad);
                                return;
                            }

                            MainActivity.confg.ProxyServer = proxyAddress.getHostString() + ":" + proxyAddress.getPort();

                        }

                        // Back on the UI thread because StartService may launch the consent
                        // activity and touch views.
                        actividad.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // No service runs, so the click starts one, even where
                                // serviceStartedtmp still holds a tunnel that stopped on its own.
                                StartService(true);

                            }
                        });

                    }
                    catch (Exception e){

                    }

                }
            });
            thread.start();

        }
        else
            StartService(!serviceStartedtmp);

    }

    /**
     * Splits the chosen "host:port" string; anything with other than one colon, such as a missing
     * port or an IPv6 literal, yields null. A host that already looks like dotted digits is kept
     * as typed, and any other host is looked up and replaced by its numeric address. A non-numeric
     * or out-of-range port makes parsing or createUnresolved throw, which the outer catch turns
     * into null.
     */
    private InetSocketAddress GetIP(Configuration config,boolean proxy) {

        String[] addr = config.Destine.split(":");

        if (proxy)
            addr = config.ProxyServer.split(":");

        if (addr.length != 2) {
            return null;
        }

        try {
            // The pattern is unanchored and tested against the whole string, so four dot-separated
            // digit runs anywhere count as a literal address and skip the lookup; the digits are
            // not range-checked.
            Pattern p = Pattern.compile("[0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+");
            Matcher m = null;
            if (!proxy)
                m = p.matcher(config.Destine);
            else
                m = p.matcher(config.ProxyServer);

            if (m.find()) {
                // createUnresolved keeps the string as given, without any DNS query.
                return InetSocketAddress.createUnresolved(addr[0], Integer.valueOf(addr[1]));
            } else {
                InetAddress ia = null;
                try {
                    ia = InetAddress.getByName(addr[0]);

                } catch (UnknownHostException e) {

                    ShowErrMessage(e.getMessage(),getActivity());
                    return null;
                }
                return InetSocketAddress.createUnresolved(ia.getHostAddress(), Integer.valueOf(addr[1]));
            }
        }
        catch (Exception e){

            return null;
        }
    }

    /**
     * Posted to the UI thread because callers run on the worker thread.
     */
    private void ShowErrMessage(final String message,final Activity actividad) {

        actividad.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // the form's view may be gone by the time a worker thread's message arrives
                if (getView() == null) {
                    return;
                }
                errBar = Snackbar.make(getView(), message, Snackbar.LENGTH_LONG);
                errBar.show();

            }
        });

    }

    /**
     * StartService
     * @param start
     */
    private void StartService(boolean start) {

        // VpnService.prepare returns an intent only when the user must still grant consent. With
        // consent already given it returns null, and the result handler is called directly with
        // RESULT_OK, so both paths meet in onActivityResult with request code 8.
        if (start) {

            Intent it = VpnService.prepare(getContext());
            Log.e(getClass().getName(), "START SERVER");

            if (it != null)
                startActivityForResult(it, 8);
            else onActivityResult(8, Activity.RESULT_OK, null);

        } else {

            // Stopping re-enables the form first, then blocks clicks, shows STOPING, arms the
            // two-second timer and stops the VPN.
            enableViews(contenedor,true,MainActivity.confg.Locked);
            paroTotal=true;
            btn.setText("STOPING");
            ParoTotal(getActivity());
            ServiceVpn.stopVpn();
            serviceStartedtmp = false;
        }

    }

    /**
     * On its own thread, clears paroTotal after about two seconds, then restores the START button
     * on the UI thread.
     */
    private void ParoTotal(final Activity actividad) {

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Thread.sleep(2000);
                    paroTotal=false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                actividad.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // a fragment left in the meantime has no resources for the button
                        if (isAdded()) {
                            HandleButton(true);
                        }
                    }
                });

            }
        });
        t.start();


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The request code is not checked, so any RESULT_OK runs a new checkConn task; declined
        // consent leaves the button as it was.
        if (resultCode == Activity.RESULT_OK) {

            checkConn check = new checkConn(getContext());
            check.execute();

        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * true shows the green START TUNNEL state, and false shows the red STOP TUNNEL state.
     */
    private void HandleButton(boolean start) {

        if (!start) {
            btn.setText("STOP TUNNEL");
            btn.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));
        } else {
            btn.setBackgroundColor(getResources().getColor(android.R.color.holo_green_light));
            btn.setText("START TUNNEL");
        }
    }

    /**
     * permite activar o desactivar los views que no se necesiten
     * @param viewTree el contenedor principal
     * @param enable estado de la vista
     * @param Locked verdadero si el la configuracion no lo permite no se activaron.
     */
    private void enableViews(ViewGroup viewTree, boolean enable,boolean Locked) {

        // Re-enabling a locked config never unlocks every field; at most the payload-related views
        // are restored, and none when BlockPayload is set.
        if (Locked && enable){

            if (!MainActivity.confg.BlockPayload){
                enableNotBlockPayload(MainActivity.confg);
            }

            return;
        }

        // Walks the tree depth-first, toggling every EditText, Spinner and CheckBox. Disabling
        // also gives each text field except the password one a password input type, so its content
        // is masked; enabling switches them back to multi-line text.
        for (int i = 0; i < viewTree.getChildCount(); i++) {
            View child = viewTree.getChildAt(i);
            if (child instanceof ViewGroup)
                enableViews((ViewGroup) viewTree.getChildAt(i), enable,Locked);
            else if (child instanceof EditText || child instanceof Spinner || child instanceof CheckBox) {

                child.setEnabled(enable);

                if (child instanceof EditText && child.getId() != R.id.pass) {
                    ((EditText) child).setInputType(enable ? InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE|InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }

            if (child.getId() == R.id.modo) {
                child.setEnabled(enable);
            }

        }
    }

    /**
     * Only alpha changes, so a hidden proxy field keeps its place in the layout and its enabled
     * state.
     */
    private void showProxyServer(boolean enable) {

        // The proxy field fades in or out over one second.
        ProxyServer.animate().setDuration(1000);
        if (enable) {
            ProxyServer.animate().alpha(1);
        } else ProxyServer.animate().alpha(0);

        ProxyServer.animate().start();
    }

}
