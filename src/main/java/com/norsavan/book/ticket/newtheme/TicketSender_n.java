/*
 * Shows one support ticket as a chat thread. It reads the ticket id and display flags from the
 * launching intent, loads messages from Get_Ticket.php into chatItems, which backs a TicketAdapter
 * list, and reloads them on a Timer. Typed text is posted to Add_Ticket.php, and the chat entries
 * it returns are appended to the same list. Images go through a picker, a cropper and a JPEG
 * compressor, and videos through the system picker and a 10 MB mp4 check; each adds a local
 * placeholder item and then uploads the file to Ticket_upload.php, updating that item by its list
 * index. Leaving through the back button, the back image or destruction cancels the timer.
 */
package com.norsavan.book.ticket.newtheme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.ticket.Player;
import com.norsavan.book.ticket.TicketAdapter;
import com.norsavan.book.ticket.TicketItem;
import com.norsavan.book.ticket.imageview;
import com.norsavan.book.util.DateConverter;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.esafirm.imagepicker.model.Image;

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
import id.zelory.compressor.Compressor;

public class TicketSender_n extends AppCompatActivity {

    /**
     * Taken from the IdTk extra and sent as ticket_rowid with every load, send and upload request,
     * so all server calls target this one ticket.
     */
    private String ticketId;
    private String title;
    private ImageView attachButton, selectImageButton, selectVideoButton;
    /**
     * Raw status extra, kept as a string; onCreate parses it only to decide whether the message
     * footer is shown.
     */
    private String status;
    /**
     * Raw typesite extra; parsed once in onCreate to pick the header logo.
     */
    private String siteType;
    /**
     * Made visible in onCreate and hidden only inside a successful JSON response handler, so it
     * stays up if the first load fails or no network is available.
     */
    private FrameLayout loadingFrame;
    private ListView chatList;

    private TicketAdapter chatAdapter;
    /**
     * Drives the periodic reload; it has to be cancelled on exit, because its task keeps calling
     * loadChat after the screen closes otherwise.
     */
    private Timer refreshTimer;
    /**
     * Bottom sheet holding the image and video choices; its views are looked up once in onCreate,
     * and it is cancelled before either picker starts.
     */
    BottomSheetDialog attachDialog;
    /**
     * The list given to TicketAdapter. Server loads, send responses and local upload placeholders
     * all append to it, and each change is followed by notifyDataSetChanged. uploadFile relies on
     * a placeholder keeping its position in this list.
     */
    public ArrayList<TicketItem> chatItems = new ArrayList<TicketItem>();

    private boolean chatLoaded = false;
    ImageView logoImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_sender_n);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.cyan_status));
        }

        // Called before the header is measured and scaled below, which use G's scaling helpers.
        G.initActivity(this);

        RelativeLayout mainHeader = (RelativeLayout) findViewById(R.id.header);
        G.scaleWidth(mainHeader, 1, true);
        // Sets the header height from a fixed ratio passed to G.scaleHeight, paired with the
        // full-width scaling on the line above.
        G.scaleHeight(mainHeader, (float) 5.291005);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry IdTk, title, status and typesite. status and typesite
        // must also parse as integers, or onCreate throws before the screen is usable.
        ticketId = extras.getString("IdTk");
        title = extras.getString("title");
        status = extras.getString("status");
        siteType = extras.getString("typesite");
        /*status 0 hides the message footer*/
        if (Integer.valueOf(status) == 0) {

            ((FrameLayout) findViewById(R.id.footer)).setVisibility(View.GONE);
        }

        TextView titleText = (TextView) findViewById(R.id.titlechat);
        attachButton = (ImageView) findViewById(R.id.attach_btn);
        logoImage = (ImageView) findViewById(R.id.logo_app);
        titleText.setText(title);

        // Only the values 2, 5, 6, 7, 8 and 12 replace the logo; any other number leaves whatever
        // image the layout declares.
        switch (Integer.parseInt(siteType)) {


            case 2:
                logoImage.setImageDrawable(getResources().getDrawable(R.drawable.ico_ghab));
                break;
            case 5:
                logoImage.setImageDrawable(getResources().getDrawable(R.drawable.ico_motiv));

                break;
            case 6:
                logoImage.setImageDrawable(getResources().getDrawable(R.drawable.ico_hesab));
                break;
            case 7:
                logoImage.setImageDrawable(getResources().getDrawable(R.drawable.ico_link));

                break;
            case 8:
                logoImage.setImageDrawable(getResources().getDrawable(R.drawable.ico_media));

                break;
            case 12:
                logoImage.setImageDrawable(getResources().getDrawable(R.drawable.ico_market));
                break;
        }

        loadingFrame = (FrameLayout)findViewById(R.id.frm_loading);
        loadingFrame.setVisibility(View.VISIBLE);

        chatAdapter = new TicketAdapter(this, chatItems);
        chatList = (ListView) findViewById(R.id.postslist_recycler_view);
        chatList.setFocusable(false);
        // Attaching the adapter before the first load means each later notifyDataSetChanged
        // redraws the rows without resetting the adapter.
        chatList.setAdapter(chatAdapter);

        final EditText messageInput = (EditText) findViewById(R.id.txtmsg);


        chatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {


                // Rows are read back from the adapter, so position maps directly to an item in
                // chatItems.
                final TicketItem postItem = (TicketItem) (chatAdapter).getItem(position);

                // The item's status holds the server's type_media (or the local "1"/"2"
                // placeholder value). 1 opens the image viewer, 2 opens the player, and any other
                // value does nothing on tap. In both cases the file is identified only by the
                // item's title.
                switch (postItem.status) {
                    case "1":
                        Intent intent;
                        intent = new Intent(view.getContext(), imageview.class);
                        intent.putExtra("FileName", postItem.title.toString());
                        startActivity(intent);

                        break;
                    case "2":
                        Intent intent1;
                        intent1 = new Intent(view.getContext(), Player.class);
                        intent1.putExtra("FileName", postItem.title.toString());
                        startActivity(intent1);

                        break;
                }

            }
        });


        final FrameLayout sendMessage = (FrameLayout) findViewById(R.id.btnsendmsg);
        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                try {
                    // Empty input is ignored. Text made only of spaces is not empty here, so it is
                    // still sent.
                    if (!messageInput.getText().toString().equals("")) {

                        // The text is Java-escaped and then every backslash is doubled. Example: a
                        // typed line break becomes backslash plus n after escapeJava, then two
                        // backslashes plus n after replace; a typed quote becomes backslash plus
                        // quote, then two backslashes plus quote.
                        sendMessage(StringEscapeUtils.escapeJava(messageInput.getText().toString()).replace("\\","\\\\"));
                        // The field is cleared as soon as the request is queued, not after the
                        // server answers, so a failed send leaves no text to retry.
                        messageInput.setText("");
                    }
                } catch (Exception ex) {
                    Toast.makeText(TicketSender_n.this, ex.toString(), Toast.LENGTH_LONG).show();
                }

            }

        });

        // The first load sends typeload 0, and the timer's repeated loads send 1; the server
        // decides what each mode returns.
        this.loadChat("0");
        this.refreshTimer = new Timer();
        TimerTask updateResolved = new TimerTask() {
            // TimerTask.run executes on the Timer's own background thread, not the UI thread.
            public void run() {
                loadChat("1");

            }
        };
        // First reload fires 60 000 ms after creation, then every 30 000 ms until
        // refreshTimer.cancel is called.
        refreshTimer.schedule(updateResolved, 60000, 30000);

        attachDialog = new BottomSheetDialog(this);
        attachDialog.setContentView(R.layout.bottom_dialog_attach);


        // These views live in the bottom sheet's layout, so they are found through attachDialog
        // rather than the activity.
        selectImageButton = (ImageView) attachDialog.findViewById(R.id.select_image_btn);
        selectVideoButton = (ImageView) attachDialog.findViewById(R.id.select_video_btn);
        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    // The dialog is shown first so that getWindow below returns the window whose
                    // background is replaced.
                    attachDialog.show();
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        Window window = attachDialog.getWindow();
                        if (window != null) {
                            DisplayMetrics metrics = new DisplayMetrics();
                            window.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                            // Left with no color, this first layer contributes nothing visible;
                            // only the white layer on top of it draws.
                            GradientDrawable dimDrawable = new GradientDrawable();

                            GradientDrawable navigationBarDrawable = new GradientDrawable();
                            navigationBarDrawable.setShape(GradientDrawable.RECTANGLE);
                            navigationBarDrawable.setColor(Color.WHITE);

                            Drawable[] layers = {dimDrawable, navigationBarDrawable};

                            LayerDrawable windowBackground = new LayerDrawable(layers);
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // Insetting the white layer's top by the full display height in
                                // pixels means it paints only the part of the window that extends
                                // below that height. Example: on a 1920-pixel-tall display, white
                                // starts at y = 1920. Below API 23 there is no inset, and the
                                // white rectangle fills the whole window.
                                windowBackground.setLayerInsetTop(1, metrics.heightPixels);
                            }


                            window.setBackgroundDrawable(windowBackground);
                        }
                    }

                } catch (Exception ex) {
                    Toast.makeText(TicketSender_n.this, ex.toString(), Toast.LENGTH_LONG).show();
                }
            }
        });

        /*Handling select image button*/

        selectImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                try {

                    // Closing the sheet before launching keeps it from showing again when the
                    // picker returns.
                    attachDialog.cancel();
                    ImagePicker imagePicker = ImagePicker.create(TicketSender_n.this);
                    // Single selection with ReturnMode.ALL; onActivityResult still reads only the
                    // first image of the returned list.
                    imagePicker.single();
                    imagePicker.returnMode(ReturnMode.ALL);
                    imagePicker.folderMode(true);
                    imagePicker.toolbarFolderTitle("folder");
                    imagePicker.toolbarImageTitle("Tap to select");
                    // Request code 101 routes the picked image into the crop step in
                    // onActivityResult.
                    startActivityForResult(imagePicker.getIntent(TicketSender_n.this), 101);

                } catch (Exception ex) {
                    Toast.makeText(TicketSender_n.this, ex.toString(), Toast.LENGTH_LONG).show();
                }
            }
        });
        /*Handling select video button*/
        selectVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    attachDialog.cancel();
                    // ACTION_PICK on the external video collection returns a content Uri, which
                    // onActivityResult turns into a file path with getPathFromUri. Request code
                    // 201 selects that branch.
                    Intent videoIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(videoIntent, 201);
                } catch (Exception ex) {
                    Toast.makeText(TicketSender_n.this, ex.toString(), Toast.LENGTH_LONG).show();
                }

            }
        });

        ((ImageView)findViewById(R.id.img_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelled here as well as in onDestroy; a second cancel on a java.util.Timer has
                // no effect.
                refreshTimer.cancel();
                finish();
            }
        });


    }

    /**
     * Posts one text message for this ticket. On success, every entry in the response's chat array
     * is appended to chatItems; the typed text itself is never added locally. Without a connection
     * it only passes a fixed string to G.showMessage.
     */
    private void sendMessage(String msg) {

        if (this.isNetworkAvailable()) {

            // A new client is built on every send, with 8-second connect, read and write timeouts,
            // and attached to this request only.
            OkHttpClient.Builder builder = new OkHttpClient().newBuilder();

            builder.connectTimeout(8, TimeUnit.SECONDS);
            builder.readTimeout(8, TimeUnit.SECONDS);
            builder.writeTimeout(8, TimeUnit.SECONDS);

            OkHttpClient client = builder.build();
            Log.i("fetch", TicketSender_n.class.getName() + "1");
            ANRequest.PostRequestBuilder requestBuilder = AndroidNetworking.post(G.baseUrl + "Add_Ticket.php");
            // u is the int stored under userid in G.preferences, with G.userId as the fallback
            // value.
            requestBuilder.addBodyParameter("u", String.valueOf(G.preferences.getInt("userid", G.userId)));
            requestBuilder.addBodyParameter("ticket_rowid", ticketId);

            requestBuilder.addBodyParameter("message", msg);
            // Sends 1 when the stored login flag is true and 0 otherwise, including when the flag
            // was never stored.
            requestBuilder.addBodyParameter("islogin", G.preferences.getBoolean("login", false) == false ? "0" : "1");
            requestBuilder.setPriority(Priority.MEDIUM);
            requestBuilder.setOkHttpClient(client);
            ANRequest anRequest = requestBuilder.build();


            anRequest.getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject jsonObject) {


                    try {

                        loadingFrame.setVisibility(View.GONE);
                        // The chat value is read as a string and parsed again, so the server is
                        // expected to send the array as JSON text. A response without chat changes
                        // nothing except hiding the loading frame.
                        if (jsonObject.has("chat")) {

                            JSONArray chatArray = new JSONArray(jsonObject.getString("chat"));

                            for (int i = 0; i < chatArray.length(); i++) {

                                JSONObject chatObject = chatArray.getJSONObject(i);

                                TicketItem ticketItem = new TicketItem();
                                // Each server entry maps rowid, description, dateentry, timeentry,
                                // type_media and orin onto one TicketItem. A missing key throws
                                // JSONException, which leaves the earlier entries in chatItems but
                                // skips the adapter refresh and scroll.
                                ticketItem.rowId = chatObject.getString("rowid");

                                // Unlike loadChat, this path keeps <br> in the description as it
                                // is.
                                ticketItem.title = (chatObject.getString("description"));
                                ticketItem.date = chatObject.getString("dateentry");
                                ticketItem.time = chatObject.getString("timeentry");
                                ticketItem.status = chatObject.getString("type_media");
                                ticketItem.lastMessage = chatObject.getString("orin");
                                chatItems.add(ticketItem);

                            }

                            chatAdapter.notifyDataSetChanged();

                            if (!chatLoaded) {

                                chatLoaded = true;
                            }
                            scrollToBottom();


                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i("json",e.toString());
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
     * Uploads one file as multipart for this ticket. type is 1 for images and 2 for videos, and
     * index is the position of the placeholder item already added to chatItems, which the progress
     * and response callbacks update. Without a connection nothing is sent, and the placeholder
     * stays in the list.
     */
    private void uploadFile(final String path, final String type, final int index) {

        if (this.isNetworkAvailable()) {

            Log.i("fetch", TicketSender_n.class.getName() + "1");
            // No custom OkHttpClient is set here, so the 8-second timeouts used for text requests
            // do not apply to uploads.
            ANRequest.MultiPartBuilder requestBuilder = AndroidNetworking.upload(G.baseUrl + "Ticket_upload.php");

            requestBuilder.addMultipartFile("file", new File(path));
            requestBuilder.addMultipartParameter("type", type);

            requestBuilder.addMultipartParameter("u", String.valueOf(G.preferences.getInt("userid", G.userId)));
            requestBuilder.addMultipartParameter("ticket_rowid", ticketId);

            requestBuilder.setTag("uploadTest");
            requestBuilder.setPriority(Priority.HIGH);
            ANRequest anRequest = requestBuilder.build();
            anRequest.setUploadProgressListener(new UploadProgressListener() {
                @Override
                public void onProgress(long bytesUploaded, long totalBytes) {
                    // upload progress is only shown for videos

                    if (type.equals("2")) {
                        // Both sizes are truncated to whole KB before the percentage is taken.
                        // Example: 512 000 of 1 024 000 bytes gives 500 * 100 / 1000 = 50.0. The
                        // product is cast to float before dividing, so the result can have a
                        // fraction.
                        chatItems.get(index).alarmState = (float) ((bytesUploaded / 1024) * 100) / (totalBytes / 1024);
                        // Marks the item as in progress so the adapter can show alarmState; this
                        // runs only for videos.
                        chatItems.get(index).hasNewAlarm = Boolean.TRUE;
                        chatAdapter.notifyDataSetChanged();

                    }
                }
            });
            anRequest.getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {


                    // Any server response clears the in-progress mark for the placeholder,
                    // whatever the JSON contains. The placeholder keeps rowId 0.
                    chatItems.get(index).hasNewAlarm = Boolean.FALSE;
                    chatAdapter.notifyDataSetChanged();


                }

                @Override
                public void onError(ANError anError) {
                    G.showMessage("error");
                }
            });

        }


    }

    /**
     * Returns the file size in whole kilobytes, rounded down. Example: 10 486 783 bytes gives 10
     * 240, and 10 486 784 gives 10 241. A missing file has length 0 under java.io.File, so it also
     * yields 0.
     */
    private long getFileSizeKb(String path) {

        File sampleFile = null;
        long length = 0;

        try {
            sampleFile = new File(path);
            length = sampleFile.length();
            length = length / 1024;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return length;

    }

    /**
     * Resolves a content Uri to a filesystem path by reading the MediaStore DATA column of the
     * first row. The activity argument plays no part in the lookup.
     */
    private String getPathFromUri(Uri uri, Activity activity) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor = this.getContentResolver().query(uri, filePathColumn, null, null, null);
        cursor.moveToFirst();

        String imagePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
        cursor.close();

        return imagePath;
    }


    /**
     * Requests the ticket's messages and appends every returned entry to chatItems, then scrolls
     * to the end. typeLoad is passed through as typeload, 0 from onCreate and 1 from the timer.
     * Items are added, never removed or replaced.
     */
    private void loadChat(String typeLoad) {

        if (this.isNetworkAvailable()) {

            OkHttpClient.Builder builder = new OkHttpClient().newBuilder();

            builder.connectTimeout(8, TimeUnit.SECONDS);
            builder.readTimeout(8, TimeUnit.SECONDS);
            builder.writeTimeout(8, TimeUnit.SECONDS);

            OkHttpClient client = builder.build();
            Log.i("fetch", TicketSender_n.class.getName() + "1");
            ANRequest.PostRequestBuilder requestBuilder = AndroidNetworking.post(G.baseUrl + "Get_Ticket.php");
            requestBuilder.addBodyParameter("u", String.valueOf(G.preferences.getInt("userid", G.userId)));
            requestBuilder.addBodyParameter("ticket_rowid", ticketId);
            requestBuilder.addBodyParameter("typeload", typeLoad);


            requestBuilder.setPriority(Priority.MEDIUM);
            requestBuilder.setOkHttpClient(client);
            ANRequest anRequest = requestBuilder.build();


            anRequest.getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject jsonObject) {


                    try {


                        // Hidden as soon as any JSON response arrives, even one without chat data.
                        loadingFrame.setVisibility(View.GONE);
                        Log.i("json", jsonObject.toString());
                        if (jsonObject.has("chat")) {

                            JSONArray chatArray = new JSONArray(jsonObject.getString("chat"));

                            for (int i = 0; i < chatArray.length(); i++) {

                                JSONObject chatObject = chatArray.getJSONObject(i);

                                TicketItem ticketItem = new TicketItem();
                                ticketItem.rowId = chatObject.getString("rowid");

                                // The server's <br> markers become line breaks here, and only on
                                // this load path.
                                ticketItem.title = (chatObject.getString("description").replace("<br>","\n"));
                                ticketItem.date = chatObject.getString("dateentry");
                                ticketItem.time = chatObject.getString("timeentry");
                                ticketItem.status = chatObject.getString("type_media");
                                ticketItem.lastMessage = chatObject.getString("orin");
                                chatItems.add(ticketItem);

                            }

                            // Called once after the whole batch is added, so the list redraws once
                            // per response rather than once per item.
                            chatAdapter.notifyDataSetChanged();

                            if (!chatLoaded) {

                                chatLoaded = true;
                            }
                            scrollToBottom();


                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i("json",e.toString());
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

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when there is an active network and it reports connected; a null NetworkInfo
        // means offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void scrollToBottom() {
        // Posting defers the jump until the list has processed the latest notifyDataSetChanged, so
        // getCount includes the items just added.
        chatList.post(new Runnable() {
            @Override
            public void run() {
                chatList.setSelection(chatList.getCount() - 1);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the first returned image is used. Its file is handed to the cropper, whose result
        // comes back through the 203 branch below.
        if (requestCode == 101 && resultCode == RESULT_OK) {

            List<Image> images = ImagePicker.getImages(data);
            if (images != null && !images.isEmpty()) {


                File file = new File(images.get(0).getPath());
                Uri sourceUri = Uri.fromFile(file);


                CropImage.ActivityBuilder cropRequest = CropImage.activity(sourceUri);
                cropRequest.setGuidelines(CropImageView.Guidelines.ON);//enable image guidelines
                // Suggests a 1:1 crop box, but setFixAspectRatio(false) lets the user resize it
                // freely.
                cropRequest.setAspectRatio(1, 1);
                cropRequest.setFixAspectRatio(false);
                cropRequest.start(this);
            }
        }

        if (resultCode == RESULT_OK && requestCode == 204) {


        } else if (resultCode == Activity.RESULT_OK && requestCode == 203) {
            // handling cropping after select image;

            CropImageView.CropResult result = CropImage.getActivityResult(data);
            File file = new File(result.getUri().getPath());

            try {

                // The target folder is created before compression so the compressor has a
                // directory to write into.
                File folder = new File(getExternalFilesDir(null) + "//ghab//");
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                Compressor compressor = new Compressor(this);
                compressor.setQuality(60);
                compressor.setCompressFormat(Bitmap.CompressFormat.JPEG);
                compressor.setDestinationDirectoryPath(getExternalFilesDir(null) + "/ghab/");
                File compressedImage;
                compressedImage = compressor.compressToFile(file);


                Calendar now = Calendar.getInstance();
                // Calendar.MONTH is zero-based, hence the +1 before converting to a Jalali date
                // string with / separators.
                String date = DateConverter.toJalaliString(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                        now.get(Calendar.DAY_OF_MONTH), "/");

                TicketItem ticketItem = new TicketItem();

                ticketItem.rowId = "0";
                ticketItem.title = (compressedImage.getName());
                ticketItem.date = date;

                // Hours and minutes are joined without zero padding. Example: 9:05 is stored as
                // "9:5".
                ticketItem.time = new Time(System.currentTimeMillis()).getHours() + ":" + new Time(System.currentTimeMillis()).getMinutes();
                ticketItem.status = "1";
                ticketItem.lastMessage = "1";
                chatItems.add(ticketItem);
                chatAdapter.notifyDataSetChanged();
                // The path is rebuilt from the same directory given to
                // setDestinationDirectoryPath, so it must stay in step with that setting. The
                // index is that of the placeholder just appended.
                this.uploadFile(getExternalFilesDir(null) + "/ghab/" + compressedImage.getName(), "1", chatItems.size() - 1);

                this.scrollToBottom();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A video is accepted only when it is at most 10 240 KB and its extension is mp4, compared
        // case-insensitively; either failure shows a toast and adds nothing.
        if (requestCode == 201 && resultCode == RESULT_OK) {
            if (data != null) {

                Uri choosedVideo = data.getData();
                String toastMessage = "";


                Calendar now = Calendar.getInstance();
                String date = DateConverter.toJalaliString(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                        now.get(Calendar.DAY_OF_MONTH), "/");

                String choosedVideoPath = this.getPathFromUri(choosedVideo, this);
                // Takes the text after the last dot. Example: "clip.MP4" gives "MP4", which passes
                // once lowercased. With no dot at all, lastIndexOf gives -1, so the whole path
                // becomes the extension and is rejected.
                String extention = choosedVideoPath.substring(choosedVideoPath.lastIndexOf(".") + 1);


                if (getFileSizeKb(choosedVideoPath) <= (10240)) {
                    if (extention.toLowerCase().equals("mp4")) {

                        TicketItem ticketItem = new TicketItem();
                        ticketItem.rowId = "0";
                        ticketItem.title = (new File(choosedVideoPath).getName());
                        ticketItem.date = date;

                        ticketItem.time = new Time(System.currentTimeMillis()).getHours() + ":" + new Time(System.currentTimeMillis()).getMinutes();
                        ticketItem.status = "2";
                        ticketItem.lastMessage = "1";
                        chatItems.add(ticketItem);

                        chatAdapter.notifyDataSetChanged();

                        // The original file is uploaded without compression, and its progress
                        // updates this placeholder's alarmState.
                        this.uploadFile(choosedVideoPath, "2", chatItems.size() - 1);

                        this.scrollToBottom();
                    } else {

                        toastMessage = "فایل انتخابی قابل قبول نمی باشد.";
                        Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
                    }


                } else {

                    toastMessage = "حداکثر سایز قابل قبول 10 مگابایت می باشد.";


                    Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
                }


            }
        }

    }

    @Override
    public void onBackPressed() {
        // Stops further reloads before the activity finishes; onDestroy cancels again, which is
        // harmless for a Timer.
        refreshTimer.cancel();
        finish();

        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        // The null check covers destruction before onCreate reached the timer's creation, for
        // example when reading the extras threw.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        super.onDestroy();
    }
}
