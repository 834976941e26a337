/*
 * Builds the app's main screen, with a tabbed pager, a navigation drawer and an options menu,
 * around a Configuration held in static fields. onCreate works in a set order: it starts the
 * native helper, creates the Configuration, starts ads, publishes the activity, wires the pager
 * and drawer, loads an interstitial, shows a dialog and extracts executables. While
 * ServiceVpn.RunningService is true, every options-menu item is refused with a toast; otherwise
 * the items flip flags on the shared Configuration, or import and reset it after setting
 * LoadingConfig. Drawer items open external pages in a browser or share the package name.
 */
package com.ixveto.socksiptunnel;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;
import com.ixveto.socksiptunnel.ServicioVPN.ServiceVpn;
import com.ixveto.socksiptunnel.utis.binario;
import com.ixveto.socksiptunnel.utis.dialogo;
import com.ixveto.socksiptunnel.utis.nativo;
import com.obsez.android.lib.filechooser.ChooserDialog;

import java.io.File;

import lorvevel.Lorvevel;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Set to true just before Configuration loads a file or resets. Nothing in this class sets it
     * back to false.
     */
    public static  boolean LoadingConfig;
    /**
     * Static handle to the activity, assigned in onCreate so other classes can reach it; it refers
     * to whichever instance ran onCreate last.
     */
    public static Activity  actividad;
    /**
     * Shared configuration created in onCreate. The menu handlers read and write its flags.
     */
    public static Configuration confg;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        nativo.iniciar(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Must exist before the menu is built, because onCreateOptionsMenu reads EnableWake and
        // EnableKeep from it.
        confg=new Configuration(this);
        MobileAds.initialize(this, Lorvevel.getad(0));
        actividad=this;
        setSupportActionBar(toolbar);
        setAdapter();
        setPanel(toolbar);
        AdsManager ad =new AdsManager(this,this);
        ad.CargarInterstitial();
        new dialogo(this,this).MostrarMensaje();
        try {
            // A failed extraction is only logged, so the screen still opens.
            binario.ExtraerEjecutables(this);
        } catch (Exception e) {
            Log.e(getClass().getName(),e.getMessage());
        }
    }
    /**
     * Reads the app's versionCode and shows it in the drawer header as "V<code>.0", so versionCode
     * 12 shows "V12.0". It then ties the drawer toggle to the toolbar and sends drawer clicks to
     * onNavigationItemSelected.
     */
    private void setPanel(Toolbar toolbar){
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int version = pInfo.versionCode;
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
                drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Makes the toolbar icon match whether the drawer is open right now.
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        View header=navigationView.getHeaderView(0);
        TextView versionText=header.findViewById(R.id.putaversionmierda);
        versionText.setText("V"+version+".0");
        navigationView.setNavigationItemSelectedListener(this);
    }
    /**
     * Links the pager and the tabs both ways: a swipe selects the matching tab, and a tab tap
     * moves the pager.
     */
    private void setAdapter(){
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.container);
        // Keeps up to three pages on each side of the current one alive, so their fragments aren't
        // rebuilt when the user switches tabs.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabs);
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
    }
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer. Only when the drawer is closed does the activity
        // handle back in the normal way.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem wakelock=menu.findItem(R.id.wakelock);
        // Each time the menu is inflated, the check marks are set from the stored flags.
        wakelock.setChecked(confg.EnableWake);
        MenuItem keep=menu.findItem(R.id.keep);
        keep.setChecked(confg.EnableKeep);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // While the VPN service runs, every option is refused here, so no setting or configuration
        // changes under a live connection.
        if(ServiceVpn.RunningService){
            Toast.makeText(this,getString(R.string.stopservice),Toast.LENGTH_LONG).show();
            return super.onOptionsItemSelected(item);
        }
        if(id==R.id.keep){
            // The framework doesn't toggle checkable items by itself, so the state is flipped here
            // and copied into the configuration.
            boolean sta=item.isChecked();
            item.setChecked(!sta);
            confg.EnableKeep=!sta;
        }
        if (id==R.id.wakelock){
            boolean wake=item.isChecked();
            item.setChecked(!wake);
            confg.EnableWake=!wake;
        }
        if (id==R.id.hwid){
            String hwd=nativo.getid(this);
            new dialogo(this,this).SetMensaje(hwd).MostrarMensaje();
        }
        if (id == R.id.exportar) {
            // A locked configuration can't be exported; the toast text comes from
            // Lorvevel.getstr(1).
            if(confg.Locked){
                Toast.makeText(this, Lorvevel.getstr(1),Toast.LENGTH_LONG).show();
                return super.onOptionsItemSelected(item);
            }
            startActivity(new Intent(this,ActivitySave.class));
        }
        if (id == R.id.importar) {
            // Opens a file picker at Configuration.SDcard that shows only files with the csp
            // extension. Picking a file sets LoadingConfig and loads that file with the second
            // argument false.
            new ChooserDialog().with(this)
                    .withFilter(false, false, "csp")
                    .withStartFile(Configuration.SDcard)
                    .withChosenListener(new ChooserDialog.Result() {
                        @Override
                        public void onChoosePath(String path, File pathFile) {
                            LoadingConfig=true;
                            confg.LoadConfig(pathFile,false);
                        }
                    })
                    .build()
                    .show();
        }
        if (id == R.id.reset) {
            // Marks a load as in progress before Configuration.Limpiar resets the settings.
            LoadingConfig=true;
            confg.Limpiar();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Each drawer entry opens one external page through LanzarURL. The checks aren't chained
        // with else, but the ids differ, so at most one of them matches.
        if (id == R.id.WebPage) {
            LanzarURL("http://www.tunnel-app.example");
        }
        if (id == R.id.share) {
            LanzarURL("https://www.tunnel-app.example/2019/03/03/vpn2share-aplicacion-para-compartir-vpn-sin-root/");
        }
        if (id ==R.id.channel2){
            LanzarURL("https://video.example/channel-two");
        }
        if (id == R.id.premium) {
            LanzarURL("https://chat.example/joinchat/group");
        }
        if (id == R.id.fb) {
            LanzarURL("https://social.example/tunnelpage/");
        }
        if (id == R.id.tg) {
            LanzarURL("http://chat.example/support");
        }
        if (id == R.id.yt) {
            LanzarURL("https://video.example/channel-one");
        }
        if (id == R.id.fsa) {
            LanzarURL("http://servers.tunnel-app.example/");
        }
        if (id == R.id.oftg) {
            LanzarURL("https://chat.example/joinchat/group");
        }

        if (id == R.id.nav_share) {
            // The share text is the shareapp string followed by the package name. It is sent as
            // plain text through a chooser titled with the app name.
            String mensaje=getString(R.string.shareapp)+getPackageName();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sharesms));
            intent.putExtra(Intent.EXTRA_TEXT, mensaje);
            startActivity(Intent.createChooser(intent, "SocksIP Tunnel"));
        }
        // The drawer closes after any item, even one with no handler, and returning true marks the
        // item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    /**
     * Opens the link in whichever app handles ACTION_VIEW. startActivity throws
     * ActivityNotFoundException if no app can handle it.
     */
    private void LanzarURL(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }
}
