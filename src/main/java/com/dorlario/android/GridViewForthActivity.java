/*
 * Shows a grid of the images listed as fields of R.raw. Tapping or long-pressing a cell shows a
 * toast with a random entry from a string array. On launch, while the stored shortcut preference
 * is SHORT_CUT_NEXT_TIME, a dialog offers to add a home-screen shortcut and saves the choice. The
 * options menu leads to sharing (SMS, email, or UMSnsService text or picture), help, the online
 * screen and exit. A picture share starts SharePicActivity and gets the chosen path back through
 * onActivityResult under request code 151. Grid cells are sized from the imageCol and
 * displayMetrics fields, which the inner adapter reads directly.
 */
package com.dorlario.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.umeng.api.sns.UMSnsService;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Random;

/**
 * Both inner classes are non-static so they can read imageCol and displayMetrics and call resource
 * methods of this activity.
 */
public class GridViewForthActivity extends Activity {
    private GridView gridView;
    private DisplayMetrics displayMetrics;
    private GridImageAdapter imageAdapter;
    /**
     * Read by GridImageAdapter.getView to size each cell; onConfigurationChanged switches it
     * between 3 and 4.
     */
    private int imageCol = 3; // each row display 3 images

    /**
     * The other menu ids (2, 3 and 5) are literals in onCreateOptionsMenu and
     * onOptionsItemSelected, so they must stay distinct from this one.
     */
    private static final int MENU_ONLINE = 4;


    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageAdapter = new GridImageAdapter(this);

        setContentView(R.layout.mygridview);
        gridView = findViewById(R.id.myGrid);
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(new OnItemClick(this));
        gridView.setOnItemLongClickListener(new OnItemClick(this));

        // Metrics are read once here and never refreshed; getView divides them by imageCol to get
        // each square cell's side.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        SharedPreferences prefs = getSharedPreferences(Const.PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key returns SHORT_CUT_NEXT_TIME, so the dialog shows on a first launch and
        // keeps showing until Yes or No stores another value.
        String strShortcut = prefs.getString(Const.SHORT_CUT, Const.SHORT_CUT_NEXT_TIME);
        if (Const.SHORT_CUT_NEXT_TIME.equals(strShortcut)) {
        	shortcutOptions();
        }
    }

    private RadioGroup mShortCutRadioGroup;
    /**
     * There is no OK button: the first radio selection dismisses the dialog and acts on the choice
     * at once.
     */
    public void shortcutOptions() {
        View view = getLayoutInflater().inflate(R.layout.shortcut, null);
        final RadioButton mRadioButtonShortcutYes = view.findViewById(R.id.Shortcut_Yes);
        final RadioButton mRadioButtonShortcutNo  = view.findViewById(R.id.Shortcut_No);
        final RadioButton mRadioButtonShortcutNext  = view.findViewById(R.id.Shortcut_Next_Time);
        mShortCutRadioGroup = view.findViewById(R.id.ShortcutRadioGroup);
        // Create your alert dialog ...
        final AlertDialog dialog = new AlertDialog.Builder(GridViewForthActivity.this).create();
        dialog.setTitle(getText(R.string.shortcut_title));
        dialog.setView(view);

        dialog.show();

        mShortCutRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){ 
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                dialog.dismiss();
               if(checkedId == mRadioButtonShortcutYes.getId()){
                   Intent toIntent = new Intent(Intent.ACTION_MAIN);
                   toIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                   toIntent.setClass(getApplicationContext(), GridViewForthActivity.class);

                   Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.ic_launcher);

                   // Asks the launcher to add an icon that starts this activity through the
                   // MAIN/LAUNCHER intent built above.
                   Intent addShorcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                   addShorcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getText(R.string.app_name));
                   addShorcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, toIntent);
                   addShorcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);           
                   sendBroadcast(addShorcut); 
                   SharedPreferences prefs = GridViewForthActivity.this.getSharedPreferences(Const.PREFS_NAME, Context.MODE_PRIVATE);
                   SharedPreferences.Editor editor = prefs.edit();
                   // Storing SHORT_CUT_CREATED stops onCreate from offering the dialog again;
                   // commit writes it synchronously before the toast.
                   editor.putString(Const.SHORT_CUT, Const.SHORT_CUT_CREATED);
                   editor.commit();

                   Toast.makeText(getApplicationContext(), getText(R.string.shortcut_to_creater), Toast.LENGTH_SHORT).show();
               }else if(checkedId == mRadioButtonShortcutNo.getId()){
                   SharedPreferences prefs = GridViewForthActivity.this.getSharedPreferences(Const.PREFS_NAME, Context.MODE_PRIVATE);
                   SharedPreferences.Editor editor = prefs.edit();
                   // Storing SHORT_CUT_NO_CREATE also stops onCreate from showing the dialog on
                   // later launches.
                   editor.putString(Const.SHORT_CUT, Const.SHORT_CUT_NO_CREATE);
                   editor.commit();

                   Toast.makeText(getApplicationContext(), getText(R.string.shortcut_no_attention), Toast.LENGTH_SHORT).show();
               }else if(checkedId == mRadioButtonShortcutNext.getId()){
                   // Nothing is stored here, so the preference keeps its previous value and the
                   // dialog returns on the next onCreate.
                   Toast.makeText(getApplicationContext(), getText(R.string.shortcut_attention_next_time), Toast.LENGTH_SHORT).show();
               }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            // Any orientation other than landscape or portrait leaves imageCol unchanged.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                imageCol = 4; // each row display 4 images
            }
            else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                imageCol = 3; // each row display 3 images
            }
            gridView.setNumColumns(imageCol);
            // A new adapter discards recycled views that were sized for the old column count, so
            // getView builds new cells with the new size.
            gridView.setAdapter(new GridImageAdapter(this));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Items are the resource ids collected from R.raw; both getItem and getItemId return the
     * position itself.
     */
    public class GridImageAdapter extends BaseAdapter {
        int value;
        Drawable btnDrawable;
        public ArrayList<Integer> drawableImages;

        private Context mContext;
        private     ImageViewExt   imageView;

        public GridImageAdapter(Context context) {
            mContext = context;
            allResourceIDs(R.raw.class);
        }

        /**
         * Reads each public field of the given class as an int, in getFields order, into
         * drawableImages, which getCount and getView then use.
         */
        private void allResourceIDs(Class<?> clazz) throws IllegalArgumentException {
            drawableImages = new ArrayList<Integer>();
            Field[] fields = clazz.getFields();
            int index = 0;
            // the index only advances when a field was read successfully
            while (index < fields.length) {
                Field field = fields[index];
                try {
                    // Resource-id fields are static, so getInt ignores the object argument.
                    value = field.getInt(field);
                    drawableImages.add(value);
                    Log.d("dbg", clazz.getSimpleName() + ": " + field.getName() + "=" + value);
                    index++;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        public int getCount() {
            return drawableImages.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Each new cell is square, with its side set to the screen dimension divided by imageCol
         * minus a 6 px margin.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                imageView = new ImageViewExt(mContext);
                if (imageCol == 4) {
                    // For example, heightPixels 1280 with 4 columns gives 1280 / 4 - 6 = 314 px
                    // per side.
                    imageView.setLayoutParams(new GridView.LayoutParams(displayMetrics.heightPixels / imageCol - 6,
                                                                        displayMetrics.heightPixels / imageCol - 6));
                }
                else {
                    // For example, widthPixels 720 with 3 columns gives 720 / 3 - 6 = 234 px per
                    // side.
                    imageView.setLayoutParams(new GridView.LayoutParams(displayMetrics.widthPixels / imageCol - 6,
                                                                        displayMetrics.widthPixels / imageCol - 6));
                }
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                // A recycled view keeps the layout params it was created with; only its image is
                // replaced.
                imageView = (ImageViewExt) convertView;
            }
            // Position is always below getCount, so the modulo returns the position itself.
            imageView.setImageResource(drawableImages.get(position % drawableImages.size()));
            return imageView;
        }
    }

    /**
     * The same object handles both tap and long press, and each shows a toast with a random entry
     * of R.array.unknown.
     */
    public class OnItemClick implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
        private Context mContext;
        public OnItemClick(Context context) {
            mContext = context;
        }

        public void onItemClick(AdapterView parent, View v, int position, long id) {
            String[] waiting = getResources().getStringArray(R.array.unknown);

            Random rand = new Random();
            // nextInt returns 0 to length - 1; an empty array would make it throw.
            int index = rand.nextInt( waiting.length );

            Toast.makeText(mContext, waiting[index], Toast.LENGTH_SHORT).show();
        }

        public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
            String[] waiting = getResources().getStringArray(R.array.unknown);

            Random rand = new Random();
            int index = rand.nextInt( waiting.length );

            Toast.makeText(mContext, waiting[index], Toast.LENGTH_SHORT).show();
            // Returning true consumes the long press, so onItemClick does not also fire for it.
            return true;
        }
    }

    private void sendEmail(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to mail-capable apps, and createChooser shows
        // the picker every time.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.menu_share_confirm));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, "Select email application."));
    }

    private void sendSMS(String text) {
        // An smsto: URI with no number opens a message composer where only the body, from
        // sms_body, is filled in.
        Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"));   
        intent.putExtra("sms_body", text);   
        startActivity(intent);    
    }

    private RadioGroup  mRadioGroup;
    /**
     * Selecting a radio button dismisses the dialog and sends strText through that channel; the
     * picture option shares a picked image instead of the text.
     */
    public void shareOptions(String strText) {
        View view = getLayoutInflater().inflate(R.layout.share, null);
        final RadioButton mRadioButtonMsg = view.findViewById(R.id.message);
        final RadioButton mRadioButtonMail = view.findViewById(R.id.mail);
        final RadioButton mRadioButtonSinaTxt  = view.findViewById(R.id.sinaTxt);
        final RadioButton mRadioButtonSinaImg  = view.findViewById(R.id.sinaImg);
        RadioGroup mRadioGroup = view.findViewById(R.id.myRadioGroupShare);
        // Create your alert dialog ...
        final AlertDialog dialog = new AlertDialog.Builder(GridViewForthActivity.this).create();
        dialog.setTitle(getText(R.string.menu_share_confirm));
        dialog.setView(view);

        dialog.show();

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){ 
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                dialog.dismiss();
               if(checkedId == mRadioButtonMsg.getId()){
                   sendSMS(strText);
               }else if(checkedId == mRadioButtonMail.getId()){
                   sendEmail(strText);
               }else if (checkedId == mRadioButtonSinaTxt.getId()) {
                    String strTmp = strText;
                    // A 200-character text becomes its first 137 characters plus "...", which is
                    // 140 in total.
                    if (strText.length() > 140) {
                        strTmp = strText.substring(0, 137) + "...";
                    }
                    share2Sina(strTmp, null);
               }else if (checkedId == mRadioButtonSinaImg.getId()) {
                    String sdStatus = Environment.getExternalStorageState();
                    // The picture picker opens only when external storage is mounted; otherwise a
                    // long toast is shown and nothing else happens.
                    if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                        Toast.makeText(getApplicationContext(), R.string.weibo_save_sdcard_state, Toast.LENGTH_LONG).show();
                    } else {
                        Intent picIntent = new Intent();
                        picIntent.setClass(getApplicationContext(), SharePicActivity.class);
                        // 151: request code for picking the picture to share
                        startActivityForResult(picIntent, 151);
                    }
               }
            }
        });
    }

    private void share2Sina(String text, String picPath) {
        // A null path or one made only of whitespace leads to a text-only share.
        if (picPath == null || picPath.trim().length() == 0) {
            shareTxt(text);
        } else {
            shareTxtImg(text, picPath);
        }
    }

    private void shareTxt(String text) {
        UMSnsService.share(GridViewForthActivity.this, text, null);
    }

    private void shareTxtImg(String text, String picPath) {
        BufferedInputStream bis = null;
        try {
            // When Const.isRawFile accepts the path, it is parsed as an integer raw resource id;
            // otherwise it is opened as a file path.
            if (Const.isRawFile(picPath)) {
                bis = new BufferedInputStream(getResources().openRawResource(Integer.valueOf(picPath)));
            } else {
                bis = new BufferedInputStream(new FileInputStream(picPath));
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            // If the stream cannot be opened, the method returns without sharing anything.
            return;
        }
        Bitmap bmp = BitmapFactory.decodeStream(bis);
        try {
            bis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();  
        // PNG is lossless, so the quality value of 100 has no effect; the encoded bytes are what
        // gets shared.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);  
        byte[] picture = stream.toByteArray();
        
        if (null != bmp && !bmp.isRecycled()) {
            // The bitmap is released as soon as its bytes have been copied; only the byte array is
            // passed on.
            bmp.recycle();
        }
        UMSnsService.share(GridViewForthActivity.this, picture, text, null);
    }

    /**
     * 处理选择图片的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 151, started from shareOptions, is handled here.
        switch (requestCode) {
        case 151:
            String strTmpPath = "";
            try {
                // If the picker returns no data intent, this call throws; the toast is shown and
                // the path stays empty, so nothing is shared.
                strTmpPath = data.getStringExtra(Const.SELECTEDPIC);
            } catch (Exception e) {
                Toast.makeText(this, getResources().getString(R.string.weibo_not_select_pic), Toast.LENGTH_SHORT).show();
            }

            if (!TextUtils.isEmpty(strTmpPath)) {
                // The picked picture is shared with empty text.
                share2Sina("", strTmpPath);
            }
            super.onActivityResult(requestCode, resultCode, data);
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) // 按下的如果是BACK
        {
            // Returning true consumes Back, so the activity closes only through the Exit choice in
            // exitOptions.
            exitOptions();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private RadioButton mRadioButtonExit; 
    private RadioButton mRadioButtonCancel;
    /**
     * Only the Exit choice is acted on; picking Cancel just dismisses the dialog.
     */
    public void exitOptions() {
        View view = getLayoutInflater().inflate(R.layout.exit, null);
        mRadioButtonExit = view.findViewById(R.id.exit);
        mRadioButtonCancel = view.findViewById(R.id.cancel);
        mRadioGroup = view.findViewById(R.id.myRadioGroup);
        // Create your alert dialog ...
        final AlertDialog dialog = new AlertDialog.Builder(GridViewForthActivity.this).create();
        dialog.setTitle("Exit");
        dialog.setView(view);

        dialog.show();

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){ 
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                dialog.dismiss();
               if(checkedId == mRadioButtonExit.getId()){
                   finish();
               }
            }
        });
    }

    @Override  
    public boolean onCreateOptionsMenu(Menu menu){  
        // Ids 2 to 5 are matched in onOptionsItemSelected; the exit item has order 1, so it sorts
        // after the order-0 items.
        menu.add(0, 2, 0, getText(R.string.menu_share));  
        menu.add(0, 3, 0, getText(R.string.menu_help));  
        menu.add(0, MENU_ONLINE, 0, getText(R.string.menu_online));  
        menu.add(0, 5, 1, getText(R.string.menu_exit));  
        return super.onCreateOptionsMenu(menu);  
    }  

    @Override  
    public boolean onOptionsItemSelected(MenuItem item) {  
        // Each handled id returns true; any other id is passed to the superclass.
        if(item.getItemId() == 2){  
            shareOptions(this.getResources().getString(R.string.weibo_share_something));
        }else if(item.getItemId() == 3){
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
        } else if(item.getItemId() == MENU_ONLINE){
            Intent onlineIntent = new Intent(getApplicationContext(), OnLineActivity.class);
            startActivity(onlineIntent);
        }else if(item.getItemId() == 5){
            exitOptions();
        }else{  
            return super.onOptionsItemSelected(item);  
        }  
        return true;  
    }  
}
