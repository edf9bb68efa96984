/*
 * Shows up to two privacy dialogs in turn and tells the PrivacyListener once the user accepts
 * both. init reads each asset named in filenames as UTF-8 text. If any asset cannot be opened, it
 * skips the dialogs and calls onResult at once. Otherwise onShowPrivacy builds dialog 0, whose
 * accept button dismisses it and builds dialog 1, with showUIIdx holding the shared step.
 * Accepting dialog 1 posts onResult to the UI thread, while either exit button ends the process.
 */
package privacy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import main.PrivacyActivity;

import res.DataStorage;

public class PrivacyManager {
    private PrivacyActivity act;
    private DataStorage storage;
    private String saveKey;
    private boolean isSelect;
    private PrivacyListener listener;
    private String[] title;
    private String[] content;
    /**
     * Step of the dialog sequence: 0 for the first dialog, 1 for the second. The accept handler
     * reads it when clicked, not when the dialog was built.
     */
    private int showUIIdx;
    private View privacyView;
    private WindowManager.LayoutParams params;
    private CheckBox privacy_cb;
    private TextView privacy_tap_1;
    private TextView privacy_tap_2;
    private Toast toast;

    public void init(PrivacyActivity _act, WindowManager.LayoutParams _params, String[] filenames, PrivacyListener _listener){
        act = _act;
        listener = _listener;
        params = _params;

        storage = new DataStorage();
        storage.init(act);

        saveKey = "privacy_select";
        // Restores the stored checkbox choice, which defaults to false when nothing has been saved
        // under saveKey.
        isSelect = storage.readData(saveKey,false);

        // Two titles, one per step. content is filled from filenames in the same order, so
        // onShowPrivacy pairs title[i] with content[i] and needs filenames to hold at least two
        // entries.
        title = new String[]{act.getText("privacy_user_title"), act.getText("privacy_title")};
        content = new String[filenames.length];

        showUIIdx =0;
        for(int i = 0 ; i < filenames.length; i++) {
            String cont = getPrivacyStr(filenames[i]);
            // A null means the asset could not be opened. Dropping the whole array makes the check
            // below skip the dialogs entirely.
            if(cont == null){
                content = null;
                break;
            }else {
                content[i] = cont;
            }
        }

        if(content== null){
            if(listener!=null){
                listener.onResult();
            }
        }else{
            showUI();
        }
    }
    private void showUI(){
        showUIIdx = 0;
        onShowPrivacy();
    }

    public void  onAlert(){
        // Cancels the previous toast first, so repeated alerts replace it instead of queueing
        // behind it.
        clearToast();
        toast = Toast.makeText(act,act.getText("privacy_alert") , Toast.LENGTH_SHORT);
        toast.show();
    }
    private void clearToast(){
        if(toast != null){
            toast.cancel();
            toast = null;
        }
    }
    private void setSelect(boolean isSelect){
        this.isSelect = isSelect;
        this.privacy_cb.setChecked(isSelect);
    }

    private void onFinish(){
        // Posted to the UI thread so the listener always runs there; when called on the UI thread
        // itself it runs at once.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onResult();
            }
        });
    }

    public  interface PrivacyListener{
        void onResult();
    }

    private String getPrivacyStr(String filename) {
        InputStream inputStream = null;
        String str = null;
        try {
            // The text is assigned before close, so a failing close still returns it; null comes
            // back only when open throws.
            inputStream = act.getAssets().open(filename);
            str = getString(inputStream);
            inputStream.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return str;
    }

    /**
     * Reads line by line and ends every line with \n, so CRLF endings become LF and a final
     * newline is always added: "a\r\nb" yields "a\nb\n", and an empty stream yields an empty
     * string.
     */
    private String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }


    private void onShowPrivacy(){

        // Snapshot of the step, used only for this dialog's title and content.
        final int idx = showUIIdx;

        View inflate = LayoutInflater.from(act).inflate(act.getResId("layout","activity_privacy_dialog"), null);
        final TextView tv_title =  inflate.findViewById(act.getResId("id","tv_title"));
        final TextView tv_content = inflate.findViewById(act.getResId("id","tv_content"));

        tv_title.setText(""+title[idx]);
        tv_content.setText(""+content[idx]);

        final TextView btn_exit =  inflate.findViewById(act.getResId("id","btn_exit"));
        final TextView btn_enter=  inflate.findViewById(act.getResId("id","btn_enter"));

        final Dialog dialog = new AlertDialog.Builder(act).setView(inflate).show();
        dialog.setCancelable(false);//false:点击对话框外面不消失
        WindowManager m = act.getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        // Sizes come from the default display, e.g. a 1080 by 1920 screen gives a 972 by 1728
        // dialog.
        p.width = (int) (d.getWidth() * 0.9);    //宽度为屏幕 90%
        p.height=(int) (d.getHeight() * 0.9);    //高度为屏幕 90%
        dialog.getWindow().setAttributes(p);     //设置生效
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);  //设置背景透明


        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining terminates the whole process rather than returning through the
                // listener.
                System.exit(0);
            }
        });

        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Dismissed before the next step is built, so the two dialogs never stack.
                dialog.dismiss();

                // Step 0 advances to step 1 and builds the next dialog; step 1 ends the sequence;
                // any other value does nothing.
                if(showUIIdx == 0){
                    showUIIdx++;
                    onShowPrivacy();
                }else if(showUIIdx == 1){
                    onFinish();
                }
            }
        });

    }


}
