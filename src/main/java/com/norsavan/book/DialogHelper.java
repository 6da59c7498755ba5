/*
 * Builds and shows the app's modal dialogs from fixed layouts: alerts with an icon, yes/no
 * confirmations, an exit prompt, and several info or shop panels that can open a web page or a
 * payment screen. Every show method follows the same steps: create a Dialog on the stored context,
 * strip the title and window background, inflate a layout, start the zoom-in animation on its
 * root, fill in text and colours, attach click handlers, and show it. The first three methods keep
 * their dialog in the shared field so that dismissDialog can close it later; the panel methods use
 * a local dialog and close it from their own buttons. Callers pass listeners to react to button
 * presses or to the dialog closing.
 */
package com.norsavan.book;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.norsavan.book.accounting.ActiveAccounting;

/**
 * One helper serves one context, and each show call builds a fresh dialog rather than reusing an
 * earlier one.
 */
public class DialogHelper {
    /**
     * Holds the last dialog opened by showPublicDialog, showDeleteDialog or showExitDialog, and
     * nothing else. Each of those calls overwrites it, so after two calls dismissDialog reaches
     * only the second dialog and the first stays on screen until the user closes it.
     */
    Dialog dialog = null;
    /**
     * Used both to build dialogs and to start activities. Dialog windows need an Activity context
     * to be shown, so an application context fails at show().
     */
    Context context;

    public DialogHelper(Context _context) {
        this.context = _context;
    }
    /**
     * Shows a one-button alert whose icon and button colour depend on _type. The given listener is
     * the only handler on the button, so the dialog stays open after a tap unless that listener
     * closes it, for example through dismissDialog.
     */
    public void showPublicDialog(String _text,final int _type , View.OnClickListener onClickListener,
                                 String cancel) {
        dialog = new Dialog(context);
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background means only the layout's own drawn shape is visible, not
        // the platform's default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back press and taps outside the panel both close the dialog, so callers cannot count on
        // a button being pressed.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.public_dialog);
        TextView title = dialog.findViewById(R.id.titleText);
        TextView ok = dialog.findViewById(R.id.cancel_btn);
        LinearLayout rootLayout = dialog.findViewById(R.id.rootLayout);
        ImageView icon = dialog.findViewById(R.id.img_dialog);
        G.scaleWidth(rootLayout, 1.3333334f, true);
        Animation animation1 = AnimationUtils.loadAnimation(context, R.anim.zoomin);
        // The duration set here overrides whatever duration the animation resource declares.
        animation1.setDuration(200);
        rootLayout.startAnimation(animation1);
        // Only the values 1 to 4 are handled. For example, 3 gives the warning icon with an orange
        // button, while 0 or 5 match no branch and leave the icon and background from the layout.
        if (_type == 1) {
            icon.setImageDrawable(context.getResources().getDrawable(R.drawable.active_ic));
            ok.setBackground(context.getResources().getDrawable(R.drawable.bg_round_green_btn));
        }
        else if (_type == 2) {
            icon.setImageDrawable(context.getResources().getDrawable(R.drawable.success_ic));
            ok.setBackground(context.getResources().getDrawable(R.drawable.bg_round_green_btn));
        }
        else if (_type == 3) {
            icon.setImageDrawable(context.getResources().getDrawable(R.drawable.warning_ic));
            ok.setBackground(context.getResources().getDrawable(R.drawable.bg_round_orang));
        }
        else if (_type == 4) {
            icon.setImageDrawable(context.getResources().getDrawable(R.drawable.erro_ic));
            ok.setBackground(context.getResources().getDrawable(R.drawable.bg_round_red));
        }
        title.setText(_text);
        // The button with id cancel_btn acts as the confirm button in this layout.
        ok.setOnClickListener(onClickListener);
        dialog.show();
    }
    //Delete Item yes/no
    public void showDeleteDialog(String _text, final int _style, View.OnClickListener onClickListener1,
                           View.OnClickListener onClickListener2, String header) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.delete_item);
        LinearLayout rootLayout = (LinearLayout) dialog.findViewById(R.id.rootLayout);
        TextView title = dialog.findViewById(R.id.titleText);
        TextView txtHeader = dialog.findViewById(R.id.txtHeader);
        TextView cancel = dialog.findViewById(R.id.cancel_btn);
        TextView ok = dialog.findViewById(R.id.ok_btn);
        Animation animation1 = AnimationUtils.loadAnimation(context, R.anim.zoomin);
        animation1.setDuration(200);
        rootLayout.startAnimation(animation1);
        LinearLayout img = (LinearLayout) dialog.findViewById(R.id.header);
        G.scaleWidth(rootLayout, 1.1764706f, true);
        // The style checks are separate ifs but test equality, so at most one matches. Values 1 to
        // 10 each pick a header background (5 gives red, for example), and any other value keeps
        // the layout's default.
        if (_style == 3) {
            img.setBackground(ContextCompat.getDrawable(context, R.drawable.reminder_header_back));
        }
        if (_style == 2) {
            img.setBackground(ContextCompat.getDrawable(context, R.drawable.target_header_back));
        }
        if (_style == 1) {
            img.setBackground(ContextCompat.getDrawable(context, R.drawable.clocl_header_back));
        }
        if (_style == 4) {
            img.setBackground(ContextCompat.getDrawable(context, R.drawable.defualt_header_back));
        }
        if (_style == 5) {
            img.setBackground(ContextCompat.getDrawable(context, R.drawable.defualt_header_red));
        }
        if (_style == 6) {
            img.setBackground(ContextCompat.getDrawable(context, R.drawable.defualt_header_cyan));
        }
        if (_style == 7) {
            img.setBackground(ContextCompat.getDrawable(context, R.drawable.defualt_header_yellow));
        }
        if (_style == 8) {
            img.setBackground(ContextCompat.getDrawable(context, R.drawable.defualt_header_blue));
        }
        if (_style == 9) {
            img.setBackground(ContextCompat.getDrawable(context, R.drawable.defualt_header_brown));
        }
        if (_style == 10) {
            img.setBackground(ContextCompat.getDrawable(context, R.drawable.defult_header_green));
        }
        txtHeader.setText(header);
        title.setText(_text);
        // The first listener goes to the ok button and the second to cancel. Neither button closes
        // the dialog by itself, so the listeners have to do it, for example through dismissDialog.
        ok.setOnClickListener(onClickListener1);
        cancel.setOnClickListener(onClickListener2);
        dialog.show();
    }
    /**
     * Same setup as showDeleteDialog but with the exit layout, no header colouring and no text set
     * from code; all wording comes from the layout.
     */
    public void showExitDialog( View.OnClickListener onClickListener1,
                                 View.OnClickListener onClickListener2, String header) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_exit);
        LinearLayout rootLayout = (LinearLayout) dialog.findViewById(R.id.rootLayout);
        TextView cancel = dialog.findViewById(R.id.cancel_btn);
        TextView ok = dialog.findViewById(R.id.ok_btn);
        Animation animation1 = AnimationUtils.loadAnimation(context, R.anim.zoomin);
        animation1.setDuration(200);
        rootLayout.startAnimation(animation1);
        LinearLayout img = (LinearLayout) dialog.findViewById(R.id.header);
        G.scaleWidth(rootLayout, 1.1764706f, true);
        ok.setOnClickListener(onClickListener1);
        cancel.setOnClickListener(onClickListener2);
        dialog.show();
    }
    /**
     * Shows an info panel with caller-supplied header, body and button text. A local dialog is
     * used here, so dismissDialog cannot close this one; the active button does that.
     */
    public void showMainDialog(String link,String header,String text,String activeText,
                               DialogInterface.OnDismissListener onDismissListener) {
        // The catch covers only building and showing the dialog, for example a failed window
        // attach. Exceptions thrown later inside the click handlers run outside this block and are
        // not caught.
        try {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.dialog_main);
            LinearLayout img = dialog.findViewById(R.id.header);
            LinearLayout rootLayout = dialog.findViewById(R.id.rootLayout);
            TextView txtText = dialog.findViewById(R.id.txtText);
            TextView txtHeader = dialog.findViewById(R.id.txtHeader);
            TextView btnActive = dialog.findViewById(R.id.btnActive);
            TextView btnMore = dialog.findViewById(R.id.btnMore);
            txtText.setText(text);
            txtHeader.setText(header);
            btnActive.setText(activeText);

            Animation animation1 = AnimationUtils.loadAnimation(context, R.anim.zoomin);
            animation1.setDuration(200);
            rootLayout.startAnimation(animation1);
            G.scaleWidth(rootLayout, 1.2820513f, true);

            // With a null link the "more" button is removed from the layout, so no tap can start
            // the web page with a null extra.
            if (link == null) {
                btnMore.setVisibility(View.GONE);

            }
            btnActive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing here also fires the dismiss listener set below, as does closing
                    // by back press or an outside tap.
                    dialog.dismiss();
                }
            });
            btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens webShow with the link under the key "link". The dialog stays open
                    // underneath while that page is shown.
                    Intent i = new Intent(context, webShow.class);
                    i.putExtra("link", link);
                    context.startActivity(i);
                }
            });
            // The listener is attached before show(), so every way the dialog closes reaches the
            // caller.
            dialog.setOnDismissListener(onDismissListener);
            dialog.show();
        }catch (Exception e){
            // Shows a short toast instead of the dialog, and the dismiss listener is never called
            // in this case.
            Toast.makeText(context, "مشکلی پیش آمده است", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Same flow as showMainDialog, but every text comes from the market layout and the active
     * button only closes the dialog.
     */
    public void showMarketDialog(String link,
                                 DialogInterface.OnDismissListener onDismissListener) {
        try {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.dialog_market_one);
            LinearLayout img = dialog.findViewById(R.id.header);
            LinearLayout rootLayout = dialog.findViewById(R.id.rootLayout);
            TextView txtText = dialog.findViewById(R.id.txtText);
            TextView txtHeader = dialog.findViewById(R.id.txtHeader);
            TextView btnActive = dialog.findViewById(R.id.btnActive);
            TextView btnMore = dialog.findViewById(R.id.btnMore);

            Animation animation1 = AnimationUtils.loadAnimation(context, R.anim.zoomin);
            animation1.setDuration(200);
            rootLayout.startAnimation(animation1);
            G.scaleWidth(rootLayout, 1.2820513f, true);

            if (link == null) {
                btnMore.setVisibility(View.GONE);

            }
            btnActive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(context, webShow.class);
                    i.putExtra("link", link);
                    context.startActivity(i);
                }
            });
            dialog.setOnDismissListener(onDismissListener);
            dialog.show();
        }catch (Exception e){
            Toast.makeText(context, "مشکلی پیش آمده است", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Shop panel whose active button closes the dialog and then opens the book payment screen. The
     * "more" button behaves as in showMainDialog.
     */
    public void showShopTwoDialog(String link,
                                   DialogInterface.OnDismissListener onDismissListener) {
        try {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.dialog_shop_two);
            LinearLayout img = dialog.findViewById(R.id.header);
            LinearLayout rootLayout = dialog.findViewById(R.id.rootLayout);
            TextView txtText = dialog.findViewById(R.id.txtText);
            TextView txtHeader = dialog.findViewById(R.id.txtHeader);
            TextView btnActive = dialog.findViewById(R.id.btnActive);
            TextView btnMore = dialog.findViewById(R.id.btnMore);

            Animation animation1 = AnimationUtils.loadAnimation(context, R.anim.zoomin);
            animation1.setDuration(200);
            rootLayout.startAnimation(animation1);
            G.scaleWidth(rootLayout, 1.2820513f, true);

            if (link == null) {
                btnMore.setVisibility(View.GONE);

            }
            btnActive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // The payment screen is started after dismiss() has been requested, so the
                    // caller's dismiss listener also runs on this path.
                    openActiveBookPayment();
                }
            });
            btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(context, webShow.class);
                    i.putExtra("link", link);
                    context.startActivity(i);
                }
            });
            dialog.setOnDismissListener(onDismissListener);
            dialog.show();
        }catch (Exception e){
            Toast.makeText(context, "مشکلی پیش آمده است", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Same as showShopTwoDialog except that the active button leads to the accounting payment
     * screen.
     */
    public void showShopTreeDialog(String link,
                                   DialogInterface.OnDismissListener onDismissListener) {
        try {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.dialog_shop_tree);
            LinearLayout img = dialog.findViewById(R.id.header);
            LinearLayout rootLayout = dialog.findViewById(R.id.rootLayout);
            TextView txtText = dialog.findViewById(R.id.txtText);
            TextView txtHeader = dialog.findViewById(R.id.txtHeader);
            TextView btnActive = dialog.findViewById(R.id.btnActive);
            TextView btnMore = dialog.findViewById(R.id.btnMore);

            Animation animation1 = AnimationUtils.loadAnimation(context, R.anim.zoomin);
            animation1.setDuration(200);
            rootLayout.startAnimation(animation1);
            G.scaleWidth(rootLayout, 1.2820513f, true);

            if (link == null) {
                btnMore.setVisibility(View.GONE);

            }
            btnActive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    openActiveAccountingPayment();
                }
            });
            btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(context, webShow.class);
                    i.putExtra("link", link);
                    context.startActivity(i);
                }
            });
            dialog.setOnDismissListener(onDismissListener);
            dialog.show();
        }catch (Exception e){
            Toast.makeText(context, "مشکلی پیش آمده است", Toast.LENGTH_SHORT).show();
        }
    }
    /** The yes/no confirmation (User_info's logout): the exit dialog. */
    public void show(View.OnClickListener onClickListener1, View.OnClickListener onClickListener2, String header) {
        // The header argument is passed through, but showExitDialog sets no text from it.
        showExitDialog(onClickListener1, onClickListener2, header);
    }
    /** The motivation plan's shop dialog (reminders, successes), whose "more" button opens the link. */
    public void showLinkDialog(String link, DialogInterface.OnDismissListener onDismissListener) {
        // The page that the "more" button opens is whatever link the caller passes; a null link
        // hides that button.
        showShopTwoDialog(link, onDismissListener);
    }
    /** The motivation plan's shop dialog (ideas), whose "more" button opens the guide video page. */
    public void showVideoDialog(String link, DialogInterface.OnDismissListener onDismissListener) {
        // The same dialog as showLinkDialog is opened, so the page shown depends only on the link
        // argument.
        showShopTwoDialog(link, onDismissListener);
    }
    /**
     * Only reaches the dialog held in the field, so panels from the showMain, showMarket and
     * showShop methods are not affected. Calling it twice, or before any dialog was shown, is
     * harmless because dismissing an already closed dialog does nothing.
     */
    public void dismissDialog(){
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    /**
     * Starts ActiveBook with the extra "type" set to "pay", which the screen reads to decide its
     * mode.
     */
    public void openActiveBookPayment(){
        Intent intent = new Intent(context, ActiveBook.class);
        intent.putExtra("type","pay");
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK fails,
        // so this relies on context being an Activity.
        context.startActivity(intent);
    }
    /**
     * Mirrors openActiveBookPayment for the accounting screen, using the same "type" and "pay"
     * extra.
     */
    public void openActiveAccountingPayment(){
        Intent intent = new Intent(context, ActiveAccounting.class);
        intent.putExtra("type","pay");
        context.startActivity(intent);
    }
}
