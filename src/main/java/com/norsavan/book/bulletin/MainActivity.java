/*
 * Lists the stored bulletins from BulletinDatabaseHelper in a vertical RecyclerView, and
 * showBulletinPopup shows one bulletin, looked up by id, in a dialog. The dialog's image is read
 * from a cache under the files directory and downloaded first when it is missing; the dialog's
 * buttons share that image, open it full screen, or open a target chosen by the bulletin's action
 * code. When the "finger_bulletin" preference is set, Finger_sequrity is started with request code
 * 777, and onActivityResult closes this screen if it reports a false result.
 */
package com.norsavan.book.bulletin;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.norsavan.book.ActivityContactUs;
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.bulletin.activity.ImageViewFullScreenDir;
import com.norsavan.book.bulletin.adapter.BulletinAdapter;
import com.norsavan.book.bulletin.adapter.BulletinItem;
import com.norsavan.book.bulletin.database.BulletinDatabaseHelper;
import com.norsavan.book.radio.RadioMainActivity;
import com.norsavan.book.settings.Finger_sequrity;
import com.norsavan.book.ticket.newtheme.MainTicket_n;
import com.norsavan.book.webShow;

import java.io.File;
import java.util.List;

public class MainActivity extends  AppCompatActivity {
    RecyclerView recycler;
    Context context;
    /**
     * Holds the dialog of the latest showBulletinPopup call; each call replaces it with a new
     * Dialog.
     */
    Dialog popup = null;
    BulletinDatabaseHelper database;
    /**
     * Target chosen by the ok button; it is overwritten on each click that leads to a screen.
     */
    Intent pendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main11);
        if(android.os.Build.VERSION.SDK_INT>=21){
            this.getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.cyan_status));
        }

        context = this;
        database = new BulletinDatabaseHelper(context);
        recycler = (RecyclerView) findViewById(R.id.recycle);

        G.initActivity(MainActivity.this);
        // The list below still loads behind the check screen; only onActivityResult can close it.
        if(G.preferences.getBoolean("finger_bulletin",false)){
            Intent i=new Intent(MainActivity.this, Finger_sequrity.class);
            i.putExtra("type",10);
            startActivityForResult(i, 777);
        }


        final RelativeLayout bg_head_linear = (RelativeLayout) findViewById(R.id.vt_toolbar);
        G.scaleWidth(bg_head_linear, 1F, true);
        G.scaleHeight(bg_head_linear, (float) 5.29100529100529100529100529);

        recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        List<BulletinItem> getListMission = database.getAllBulletins("", "");
        BulletinAdapter adapter = new BulletinAdapter(context, getListMission);
        recycler.setAdapter(adapter);

        ((ImageView) findViewById(R.id.img_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds a fresh dialog for the given bulletin id and fills its texts from the database. The
     * dialog is shown only once the image is in place, either straight from the cache or after the
     * download finishes.
     */
    public  void showBulletinPopup(String id){
        popup = new Dialog(this);
        popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setCancelable(true);
        popup.setCanceledOnTouchOutside(true);
        popup.setContentView(R.layout.popup_bulletin);

        LinearLayout rootLayout = (LinearLayout) popup.findViewById(R.id.rootLayout);
        Animation animationZoomIn = AnimationUtils.loadAnimation(this, R.anim.zoomin);
        animationZoomIn.setDuration(200);
        rootLayout.startAnimation(animationZoomIn);
        G.scaleWidth(rootLayout, (float) 1.17647058824, true);
        TextView title = (TextView) popup.findViewById(R.id.title);
        TextView subtitle = (TextView) popup.findViewById(R.id.subtitle);
        ImageView img = (ImageView)popup.findViewById(R.id.img);
        TextView description = (TextView) popup.findViewById(R.id.description);
        TextView dateentry = (TextView) popup.findViewById(R.id.dateentry);
        Button okbutton = (Button) popup.findViewById(R.id.ok_btn);
        FrameLayout img_back = (FrameLayout)popup.findViewById(R.id.img_back);
        FrameLayout img_share = (FrameLayout)popup.findViewById(R.id.img_share);
        FrameLayout img_fullscreen = (FrameLayout)popup.findViewById(R.id.img_fullscreen);

        // The texts, image name, button label, action code and link all come from this one record
        // and are shared by the click handlers below.
        final BulletinItem item = database.getBulletin(id);
        title.setText(item.title);
        subtitle.setText(item.subtitle);
        description.setText(item.description);
        dateentry.setText(item.dateEntry);

        // The image cache path is files directory + "/bulletin/" + image name, the same path the
        // download writes to and the share and full-screen buttons read.
        String nf = getFilesDir().toString() + "/bulletin/" + item.img;
        File f = new File(nf);
        if (f.exists()) {
            img.setImageBitmap(BitmapFactory.decodeFile(getFilesDir().toString() + "/bulletin/" + item.img));
            popup.show();
        } else {
            // A missing image is downloaded from G.baseUrl + "upload/app/bulletin/" into the same
            // cache path. The popup opens only on completion, while the screen is still open; on
            // error nothing is shown.
            ANRequest.DownloadBuilder pth = AndroidNetworking.download(G.siteUrl + "upload/app/bulletin/" + item.img, getFilesDir().toString(), "/bulletin/" + item.img);
            pth.setTag("DownloadAudio");
            pth.setPriority(Priority.MEDIUM);
            final ANRequest download = pth.build();
            download.setDownloadProgressListener(new DownloadProgressListener() {
                @Override
                public void onProgress(long bytesDownloaded, long totalBytes) {
                    final double currentProgress = Math.round(bytesDownloaded / (totalBytes * 1.0) * 100);
                    Log.i("json", "download");
                }
            });
            download.startDownload(new DownloadListener() {
                @Override
                public void onDownloadComplete() {
                    img.setImageBitmap(BitmapFactory.decodeFile(getFilesDir().toString() + "/bulletin/" + item.img));
                    // A screen left during the download has no window for the popup.
                    if (!isFinishing() && !isDestroyed()) popup.show();
                }

                @Override
                public void onError(ANError error) {
                }
            });
        }

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });
        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // FileProvider needs the authority packageName + ".provider" and a path its
                // configuration covers; otherwise getUriForFile throws and sharing fails.
                String nf = getFilesDir().toString() + "/bulletin/" + item.img;
                File f = new File(nf);
                Uri u;
                u = FileProvider.getUriForFile(MainActivity.this, getPackageName() + ".provider", f);

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, u);
                share.putExtra(Intent.EXTRA_TEXT,item.title+"\nwww.quotes-app.example");
                startActivity(Intent.createChooser(share, "Share Image File"));
            }
        });
        img_fullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent i = new Intent(v.getContext(), ImageViewFullScreenDir.class);
                // The full-screen screen receives the cached file path in the "FileName" extra,
                // not the image data.
                i.putExtra("FileName", getFilesDir().toString() + "/bulletin/" + item.img);
                startActivity(i);
            }
        });

        okbutton.setText(item.button);
        okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action code is parsed as an integer, so a non-numeric value throws here.
                // Code 1 opens the link in an outside viewer and returns at once, 2 opens webShow
                // with the link, 4 to 7 and 99 open fixed screens, and any other code does
                // nothing.
                switch (Integer.valueOf(item.actionBtn)) {
                    case 1: {
                        String url = Uri.parse(item.link).buildUpon().build().toString();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }return;
                    case 2: {
                        pendingIntent = new Intent(MainActivity.this, webShow.class);
                        pendingIntent.putExtra("link", item.link);
                    }
                    break;
                    case 4: {
                        pendingIntent = new Intent(MainActivity.this, MainTicket_n.class);
                    }break;
                    case 5: {
                        pendingIntent = new Intent(MainActivity.this, RadioMainActivity.class);
                    }break;
                    case 6: {
                        pendingIntent = new Intent(MainActivity.this, com.norsavan.book.tv.MainActivity.class);
                    }break;
                    case 7: {
                        pendingIntent = new Intent(MainActivity.this, ActivityContactUs.class);
                    }break;
                    case 99: {
                        pendingIntent = new Intent(MainActivity.this, com.norsavan.book.emphasis.MainActivity.class);
                    }break;
                    default: {}return;
                }
                startActivity(pendingIntent);
            }
        });
    }

    /**
     * Only request 777 with RESULT_OK and a false or missing "result" extra closes the list; a
     * cancelled check returns another result code and leaves the screen open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 777) {
                if (!data.getBooleanExtra("result", false)) {
                    finish();
                }
            }
        }
    }
}
