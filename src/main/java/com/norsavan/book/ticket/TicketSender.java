/*
 * Runs one ticket conversation screen. It loads the ticket's messages from the server, refreshes
 * them on a timer, and lets the user post text or attach an image or an mp4 video. Every network
 * reply is parsed into TicketItem objects and appended to chatItems, the list shared with
 * TicketAdapter, and then the adapter is notified and the list scrolled to the end. Attachments go
 * through picker, crop or size check before being added locally with rowId "0". They are then
 * uploaded with their list index, so the progress and completion callbacks can update that same
 * row. The refresh timer is cancelled on destroy, on back press and on the back button so polling
 * stops with the screen.
 */
package com.norsavan.book.ticket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.util.DateConverter;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import java.io.File;
import java.io.IOException;
import java.sql.Time;
import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.esafirm.imagepicker.model.Image;
import id.zelory.compressor.Compressor;

public class TicketSender extends AppCompatActivity {

    /**
     * Backing list for the adapter. Code here only ever appends to it, so an index handed to
     * uploadFile keeps pointing at the same item.
     */
    public ArrayList<TicketItem> chatItems = new ArrayList<>();
    /**
     * Created in onCreate and cancelled on each exit path. onDestroy and onBackPressed dereference
     * it, so it must exist before either runs.
     */
    private Timer refreshTimer;
    private ImageView attachButton;
    /**
     * Server id of the open ticket, taken from the "IdTk" extra and sent with every request as
     * ticket_rowid.
     */
    private String ticketRowId;
    private ProgressBar progressBar;
    private ListView postsList;
    private boolean chatLoaded = false;
    private TicketAdapter adapter;
    private ImageView selectImageButton, selectVideoButton;
    BottomSheetDialog attachDialog;
    /**
     * Ticket status from the "status" extra; a value of 0 hides the message input footer.
     */
    private String status;
    private String title;

    /**
     * Posts one already-escaped message and appends whatever rows the reply's "chat" array holds.
     * Nothing is added locally first, so the message appears only after the server answers.
     */
    private void sendMessage(final String message) {
        if (isOnline()) {

            // Each call builds its own client with 8-second connect, read and write timeouts, so a
            // stalled request ends in onError instead of waiting indefinitely.
            OkHttpClient httpClient = new OkHttpClient().newBuilder()
                    .connectTimeout(8, TimeUnit.SECONDS)
                    .readTimeout(8, TimeUnit.SECONDS)
                    .writeTimeout(8, TimeUnit.SECONDS).build();

            Log.i("fetch", TicketSender.class.getName() + "1");

            ANRequest.PostRequestBuilder requestBuilder = AndroidNetworking.post(G.baseUrl + "Add_Ticket.php");
            // The user id comes from stored preferences, falling back to G.userId when none is
            // saved; islogin is "1" or "0" from the stored login flag.
            requestBuilder.addBodyParameter("u", String.valueOf(G.preferences.getInt("id", G.userId)));
            requestBuilder.addBodyParameter("ticket_rowid", ticketRowId);
            requestBuilder.addBodyParameter("message", message);
            requestBuilder.addBodyParameter("islogin", G.preferences.getBoolean("login", false) ?
                    "1" : "0");
            requestBuilder.setPriority(Priority.MEDIUM);
            requestBuilder.setOkHttpClient(httpClient);
            requestBuilder
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                progressBar.setVisibility(View.GONE);

                                // A reply without a "chat" key changes nothing in the list, and
                                // only the progress bar is hidden.
                                if (response.has("chat")) {
                                    JSONArray postsDataArray;
                                    // "chat" is read as a string and parsed again, so the server
                                    // sends the array as JSON text. A malformed entry or a missing
                                    // field throws JSONException, and that exception stops the
                                    // loop after the earlier rows were already added.
                                    postsDataArray = new JSONArray(response.getString("chat"));

                                    for (int i = 0; i < postsDataArray.length(); ++i) {
                                        JSONObject rec = postsDataArray.getJSONObject(i);
                                        TicketItem item = new TicketItem();
                                        item.rowId = rec.getString("rowid");
                                        item.title = rec.getString("description");
                                        item.date = rec.getString("dateentry");
                                        item.time = rec.getString("timeentry");
                                        item.status = rec.getString("type_media");
                                        // The server's "orin" field becomes lastMessage, which the
                                        // adapter uses to pick the layout for that row.
                                        item.lastMessage = rec.getString("orin");
                                        chatItems.add(item);
                                    }
                                    adapter.notifyDataSetChanged();

                                    if (!chatLoaded) {
                                        chatLoaded = true;
                                    }
                                    scrollToBottom();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.i("json", e.toString());
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            G.showMessage("اینترنت متصل نیست");
                        }
                    });

        } else {
            G.showMessage("دستگاه شما به اینترنت متصل نیست!");
        }
    }

    /**
     * Uploads one local file as multipart "file" with its media type, then updates the row at
     * index. Progress is tracked only for type "2" (video), and success clears the progress flag.
     * When offline, nothing is sent and no message is shown.
     */
    private void uploadFile(String filePath, final String type, final int index) {
        if (isOnline()) {
            Log.i("fetch", TicketSender.class.getName() + "1");
            ANRequest.MultiPartBuilder request = AndroidNetworking.upload(G.baseUrl + "Ticket_upload.php");
            request.addMultipartFile("file", new File(filePath));
            request.addMultipartParameter("type", type);
            request.addMultipartParameter("u", String.valueOf(G.preferences.getInt("id", G.userId)));
            request.addMultipartParameter("ticket_rowid", ticketRowId);
            request.setTag("uploadTest");
            request.setPriority(Priority.HIGH);
            ANRequest call = request.build();
            call.setUploadProgressListener(new UploadProgressListener() {
                @Override
                public void onProgress(long bytesUploaded, long totalBytes) {
                    // The percentage is computed from whole kilobytes. For example, 512000 of
                    // 1024000 bytes gives 500 * 100 / 1000 = 50.0. Because 500 * 100 is computed
                    // before the division, the step from 500 to 50000 is made before precision is
                    // lost.
                    if (type.equals("2")) {
                        // 0 - 100
                        chatItems.get(index).alarmState =
                                (float) (bytesUploaded / 1024 * 100) / (totalBytes / 1024);
                        chatItems.get(index).hasNewAlarm = true;
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            call.getAsJSONObject(new JSONObjectRequestListener() {

                @Override
                public void onResponse(JSONObject response) {
                    // Completion only hides the progress; the row keeps rowId "0" until a later
                    // load brings the server copy.
                    chatItems.get(index).hasNewAlarm = false;
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(ANError anError) {
                    G.showMessage("error");
                }
            });
        }
    }

    /**
     * Returns the size in whole kilobytes, rounded down. For example, 10486000 bytes gives 10240,
     * which still passes the 10240 KB limit below. File.length returns 0 for a missing file, so
     * that case reports 0.
     */
    private long getFileSizeKb(String path) {
        long size = 0;
        try {
            File file = new File(path);
            size = file.length();

            size = size / 1024;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Resolves a content Uri to a filesystem path through the MediaStore DATA column. The path is
     * taken from the first row of the cursor.
     */
    private String getPathFromUri(Uri uri, Activity activity) {
        String[] projection = { MediaStore.Video.Media.DATA };
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        cursor.moveToFirst();
        String realPath = cursor.getString(cursor.getColumnIndex(projection[0]));
        cursor.close();
        return realPath;
    }

    /**
     * Fetches ticket rows with typeload "0" for the first load from onCreate and "1" for timer
     * refreshes. Every returned row is appended, so what a refresh adds depends entirely on what
     * the server returns for "1".
     */
    private void loadChat(final String typeLoad) {

        if (isOnline()) {
            OkHttpClient httpClient = new OkHttpClient().newBuilder()
                    .connectTimeout(8, TimeUnit.SECONDS)
                    .readTimeout(8, TimeUnit.SECONDS)
                    .writeTimeout(8, TimeUnit.SECONDS).build();

            Log.i("fetch", TicketSender.class.getName() + "1");

            // Request setup and reply parsing match sendMessage, except that this call hits
            // Get_Ticket.php and sends typeload instead of a message.
            ANRequest.PostRequestBuilder requestBuilder = AndroidNetworking.post(G.baseUrl + "Get_Ticket.php");

            requestBuilder.addBodyParameter("u", String.valueOf(G.preferences.getInt("id",
                    G.userId)));
            requestBuilder.addBodyParameter("ticket_rowid", ticketRowId);
            requestBuilder.addBodyParameter("typeload", typeLoad);
            requestBuilder.setPriority(Priority.MEDIUM);
            requestBuilder.setOkHttpClient(httpClient);
            requestBuilder
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                progressBar.setVisibility(View.GONE);
                                Log.i("json",response.toString());
                                if (response.has("chat")) {
                                    JSONArray postsDataArray;
                                    postsDataArray = new JSONArray(response.getString("chat"));

                                    for (int i = 0; i < postsDataArray.length(); ++i) {
                                        JSONObject rec = postsDataArray.getJSONObject(i);
                                        TicketItem item = new TicketItem();
                                        item.rowId = rec.getString("rowid");
                                        item.title = rec.getString("description");
                                        item.date = rec.getString("dateentry");
                                        item.time = rec.getString("timeentry");
                                        item.status = rec.getString("type_media");
                                        item.lastMessage = rec.getString("orin");
                                        chatItems.add(item);
                                    }
                                    adapter.notifyDataSetChanged();

                                    if (!chatLoaded) {
                                        chatLoaded = true;
                                    }
                                    scrollToBottom();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.i("json", e.toString());
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            G.showMessage("اینترنت متصل نیست");
                            Log.i("json", anError.toString());
                        }
                    });

        } else {
            G.showMessage("دستگاه شما به اینترنت متصل نیست!");
        }

    }

    /**
     * Offline means there is no active network, or the active network is not connected. Each
     * request method checks this first and shows a message instead of sending.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo actNetInfo = cm.getActiveNetworkInfo();
        return actNetInfo != null && actNetInfo.isConnected();
    }

    /**
     * Posting to the ListView defers the selection until after it has processed the latest
     * notifyDataSetChanged, so getCount includes the rows just added.
     */
    private void scrollToBottom() {
        postsList.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                postsList.setSelection(postsList.getCount() - 1);
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 is the image picker. Only the first chosen image is used, and it is passed
        // to the cropper, whose result comes back as request 203.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            List<Image> images = ImagePicker.getImages(data);
            if (images != null && !images.isEmpty()) {
                CropImage.ActivityBuilder crop = CropImage.activity(Uri.fromFile(new File(images.get(0).getPath()))
                );
                crop.setGuidelines(CropImageView.Guidelines.ON);
                crop.setAspectRatio(1, 1);
                // A 1:1 ratio is set as the starting crop frame, but setFixAspectRatio(false) lets
                // the user resize it freely.
                crop.setFixAspectRatio(false);
                crop.start((Activity) this);

            }

        }
        // Handles the cropper's result. The cropped file is recompressed to JPEG at quality 60
        // into the "ghab" folder, where the adapter looks for local images.
        if (resultCode == Activity.RESULT_OK && requestCode != 204 && requestCode == 203) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            File file = new File(result.getUri().getPath());

            try {
                File files = new File(getExternalFilesDir(null) + "//ghab//");
                // Creates the folder first so the compressor has a destination directory to write
                // into.
                if (!files.exists()) {
                    files.mkdirs();
                }

                Compressor imageCompressor = new Compressor(this);
                imageCompressor.setQuality(60);
                imageCompressor.setCompressFormat(Bitmap.CompressFormat.JPEG);
                imageCompressor.setDestinationDirectoryPath(getExternalFilesDir(null)
                        + "/ghab/");
                // The compressed file's name becomes the item title, and the adapter uses that
                // name both for the local path and for the remote image URL.
                File newFiles = imageCompressor.compressToFile(file);
                Calendar c = Calendar.getInstance();
                // Calendar months run from 0, so 1 is added before the Jalali conversion.
                String currentDate =
                        DateConverter.toJalaliString(c.get(Calendar.YEAR),
                                c.get(Calendar.MONTH) + 1,
                                c.get(Calendar.DAY_OF_MONTH), "/");

                TicketItem newItem = new TicketItem();
                // A rowId of "0" marks the item as local-only, so the adapter decodes it from disk
                // instead of asking the server.
                newItem.rowId = "0";
                newItem.title = newFiles.getName();
                newItem.date = currentDate;
                // Hours and minutes are not zero-padded, so 9:05 becomes "9:5".
                newItem.time = new Time(System.currentTimeMillis()).getHours() + ":" + new Time(System.currentTimeMillis()).getMinutes();
                newItem.status = "1";
                newItem.lastMessage = "1";

                chatItems.add(newItem);
                adapter.notifyDataSetChanged();

                // The index is the position just appended, which the upload callbacks use to reach
                // this row.
                uploadFile(getExternalFilesDir(null)
                        + "/ghab/" + newFiles.getName(), "1",
                        chatItems.size() - 1);

                scrollToBottom();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Request 201 is the video picker. The file must be at most 10240 KB and end in "mp4",
        // compared without regard to case, or a toast explains the rejection.
        if (requestCode == 201 && resultCode == Activity.RESULT_OK && data != null) {
            String messageForText = "";
            Uri uri = data.getData();
            Calendar c = Calendar.getInstance();
            String currentDate =
                    DateConverter.toJalaliString(c.get(Calendar.YEAR),
                            c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), "/");
            String path = getPathFromUri(uri, this);
            // The extension is everything after the last dot. A path without a dot yields the
            // whole path, which then fails the mp4 check.
            String extension = path.substring(path.lastIndexOf(".") + 1);
            if (getFileSizeKb(path) <= 10240) {
                if (extension.toLowerCase().equals("mp4")) {
                    TicketItem newItem = new TicketItem();
                    newItem.rowId = "0";
                    // For videos the title holds the full path rather than a file name, and the
                    // item click passes it unchanged to the player.
                    newItem.title = path;
                    newItem.date = currentDate;
                    newItem.time = new Time(System.currentTimeMillis()).getHours() + ":" + new Time(System.currentTimeMillis()).getMinutes();
                    newItem.status = "2";
                    newItem.lastMessage = "1";

                    chatItems.add(newItem);
                    adapter.notifyDataSetChanged();

                    // Type "2" makes uploadFile report progress, so the row shows the circular bar
                    // until the reply arrives.
                    uploadFile(path, "2", chatItems.size() - 1);

                    scrollToBottom();
                } else {
                    messageForText = "فایل انتخابی قابل قبول نمی باشد.";
                    Toast.makeText(this, messageForText, Toast.LENGTH_LONG).show();
                }
            } else {
                messageForText = "حداکثر سایز قابل قبول 10 مگابایت می باشد.";
                Toast.makeText(this, messageForText, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the repeating loadChat task so it does not keep firing after the activity is gone.
        refreshTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Cancels polling before finishing, because the timer thread would otherwise keep issuing
        // requests.
        refreshTimer.cancel();
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_sender);
        Bundle extras = getIntent().getExtras();

        try {

            // The decode is wrapped so a missing or unreadable background only leaves the default
            // image. decodeFile returns null for a missing file, and the failure is ignored.
            Bitmap myBitmap = BitmapFactory.decodeFile(getFilesDir()+"/bg_ticket.png");
            ImageView bg = (ImageView) findViewById(R.id.bg_ticket);
            bg.setImageBitmap(myBitmap);
        } catch (Exception ex) {

        }

        // The extras must contain "IdTk", "title" and "status". A missing bundle or a non-numeric
        // status throws during onCreate.
        ticketRowId = extras.getString("IdTk");
        title = extras.getString("title");
        status = extras.getString("status");

        // A status of 0 hides the input footer, so the conversation becomes read-only.
        if(Integer.valueOf(status)==0){
            FrameLayout footer=(FrameLayout)findViewById(R.id.footer);
            footer.setVisibility(View.GONE);
        }

        TextView titlebar=(TextView)findViewById(R.id.titlechat);
        attachButton=(ImageView)findViewById(R.id.attach_btn);
        titlebar.setText(title);
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        // The adapter wraps chatItems directly, so every append followed by notifyDataSetChanged
        // shows up in the list.
        adapter=new TicketAdapter(this, chatItems);
        postsList = (ListView) findViewById(R.id.postslist_recycler_view);
        postsList.setFocusable(false);
        postsList.setAdapter(adapter);

        final EditText messageInput=(EditText) findViewById(R.id.txtmsg);

        postsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                TicketItem item = adapter.getItem(i);

                Intent postIntent = null;
                // Image rows open the image viewer and video rows open the player, each given the
                // title as "FileName". Text rows and unknown statuses do nothing.
                switch (item.status) {
                    case "1":
                        postIntent = new Intent(view.getContext(), imageview.class);
                        break;
                    case "2":
                        postIntent = new Intent(view.getContext(), Player.class);

                        break;
                    default:
                        return;
                }
                postIntent.putExtra("FileName", item.title.toString());
                startActivity(postIntent);
            }

        });


        FrameLayout footer=(FrameLayout)findViewById(R.id.btnsendmsg);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // Empty input is not sent. The text is passed through escapeJava and then
                    // each backslash is doubled before sending.
                    if (!messageInput.getText().toString().equals("")) {
                        sendMessage(StringEscapeUtils.escapeJava(messageInput.getText().toString()).replace("\\", "\\\\"));
                        messageInput.setText("");
                    }
                } catch (Exception ex) {
                    Toast.makeText(TicketSender.this, ex.toString(), Toast.LENGTH_LONG).show();
                }
            }
        });

        // The first load uses typeload "0". The timer then waits 60000 ms and repeats loadChat
        // with typeload "1" every 30000 ms on the timer's own thread.
        loadChat("0");
        refreshTimer = new Timer();
        TimerTask repeatedTask = new TimerTask() {
            public void run() {
                loadChat("1");
            }
        };
        refreshTimer.schedule(repeatedTask, 60 * 1000, 30 * 1000);


        // The attach sheet is built once and reused; its two buttons are looked up in the sheet's
        // layout, not the activity's.
        attachDialog = new BottomSheetDialog(TicketSender.this);
        attachDialog.setContentView(R.layout.bottom_dialog_attach);
        selectImageButton = attachDialog.findViewById(R.id.select_image_btn);
        selectVideoButton = attachDialog.findViewById(R.id.select_video_btn);

        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    attachDialog.show();
                    // On API 21 and above, the window background becomes two layers: an empty
                    // layer and a white one. On API 23 and above, the white layer is pushed down
                    // by the full screen height, so it only shows below the visible screen. On 21
                    // and 22 no inset is applied, so the white layer fills the window.
                    if (Build.VERSION.SDK_INT >= 21) {
                        Window window = attachDialog.getWindow();
                        if (window != null) {
                            final DisplayMetrics metrics = new DisplayMetrics();
                            window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                            GradientDrawable dimDrawable = new GradientDrawable();
                            GradientDrawable navigationBarDrawable = new GradientDrawable();
                            navigationBarDrawable.setShape(GradientDrawable.RECTANGLE);
                            navigationBarDrawable.setColor(Color.WHITE);
                            Drawable[] layers = {dimDrawable, navigationBarDrawable};
                            LayerDrawable windowBackground = new LayerDrawable(layers);
                            if (Build.VERSION.SDK_INT >= 23) {
                                windowBackground.setLayerInsetTop(1, metrics.heightPixels);
                            }
                            window.setBackgroundDrawable(windowBackground);
                        }
                    }

                } catch (Exception ex) {
                    Toast.makeText(TicketSender.this, ex.toString(), Toast.LENGTH_LONG).show();
                }
            }
        });

        selectImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    attachDialog.cancel();
                    // Opens a single-image picker in folder mode; its result returns to
                    // onActivityResult with request code 101.
                    TicketSender.this.startActivityForResult(
                            ImagePicker.create(TicketSender.this)
                                    .single()
                                    .returnMode
                                            (ReturnMode.ALL)
                                    .folderMode(true)
                                    .toolbarFolderTitle
                                            ("folder")
                                    .toolbarImageTitle
                                            ("Tap to select").getIntent(TicketSender.this),
                            101
                    );
                } catch (Exception ex) {
                    Toast.makeText(TicketSender.this, ex.toString(), Toast.LENGTH_LONG).show();
                }


            }

        });

        selectVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    attachDialog.cancel();
                    // Picks from the device's external video collection; the returned Uri is
                    // resolved to a file path in onActivityResult under request code 201.
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    );
                    startActivityForResult(intent, 201);
                } catch (Exception ex) {
                    Toast.makeText(TicketSender.this, ex.toString(), Toast.LENGTH_LONG).show();
                }
            }
        });

        ImageView backBtn =(ImageView)findViewById(R.id.btnBack);
        backBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Like the other exits, this stops polling before the activity finishes.
                refreshTimer.cancel();
                finish();
            }
        });
    }

}
