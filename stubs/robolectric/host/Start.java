package host;

import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixveto.socksiptunnel.MainActivity;
import com.ixveto.socksiptunnel.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start under Robolectric, the host here: it makes the Application from the manifest and
 * MainActivity through create/start/resume, as a device would, and prints what the main screen
 * shows. It is the host's part, not a test (JUnit only gives it Robolectric's sandbox).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the update check and the ads' connectivity check answer from their own threads
        for (int i = 0; i < 30 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("toolbar: " + toolbar.getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("tab: " + tabs.getTabAt(i).getText());
        }
        print(activity.findViewById(R.id.contenedor));
        TextView header = activity.findViewById(R.id.putaversionmierda);
        System.out.println("drawer header: " + header.getText());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            TextView message = dialog.findViewById(android.R.id.message);
            System.out.println("dialog: " + message.getText());
        }
    }

    private static void print(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            if (view.getId() == R.id.adsense) {
                System.out.println("ads box: " + group.getChildCount() + " banner(s)");
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        } else if (view instanceof CheckBox) {
            System.out.println("check box: " + ((CheckBox) view).getText() + (((CheckBox) view).isChecked() ? " [x]" : " [ ]"));
        } else if (view instanceof EditText) {
            EditText field = (EditText) view;
            System.out.println("field " + field.getHint() + ": " + field.getText());
        } else if (view instanceof Button) {
            System.out.println("button: " + ((Button) view).getText());
        } else if (view instanceof TextView) {
            System.out.println("mode: " + ((TextView) view).getText());
        }
    }
}
