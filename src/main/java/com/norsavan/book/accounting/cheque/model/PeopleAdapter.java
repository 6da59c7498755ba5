/*
 * Binds a list of PersonItem objects to people_cardview rows. Each row shows the name, the mobile
 * number split by dashes, an avatar read from a file or the layout's default image, up to four
 * bank icons and the bookmark state. Every visual part is set on each bind, so recycled rows do
 * not keep a previous person's images. Tapping a row's type area posts a PersonSelectedEvent on
 * the default EventBus with the person's id, name and photo path.
 */
package com.norsavan.book.accounting.cheque.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.accounting.people.adapter.PersonItem;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class PeopleAdapter extends RecyclerView.Adapter<PeopleAdapter.PeopleViewHolder> {

    private Context context;
    private List<PersonItem> people;


    public PeopleAdapter(Context context, List<PersonItem> people) {
        this.context = context;
        this.people = people;
    }



    class PeopleViewHolder extends RecyclerView.ViewHolder {
         FrameLayout typeLayout;
        CircleImageView avatar;
        Drawable defaultAvatar;
         TextView nameText, mobileText;
        ImageView bookmarkImage;
        ImageView bankImage1;
        ImageView bankImage2;
        ImageView bankImage3;
        ImageView bankImage4;
        public PeopleViewHolder(View v) {
            super(v);
            RelativeLayout itemLayout = v.findViewById(R.id.btn_item);
            typeLayout = v.findViewById(R.id.btn_type);
            FrameLayout circleLayout= v.findViewById(R.id.cir);

            avatar=    v.findViewById(R.id.avatar_info_user);
            // Captures the layout's initial drawable before any bind, so people without a photo
            // can get the default back on a recycled row.
            defaultAvatar = avatar.getDrawable();
            nameText= v.findViewById(R.id.namefamily);
            mobileText= v.findViewById(R.id.mobile);

            bookmarkImage= v.findViewById(R.id.bookmark_btn);
            bankImage1= v.findViewById(R.id.bank1);
            bankImage2= v.findViewById(R.id.bank2);
            bankImage3= v.findViewById(R.id.bank3);
            bankImage4= v.findViewById(R.id.bank4);
        }
    }

    @NonNull
    @Override
    public PeopleAdapter.PeopleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent means layout parameters on the XML root are not applied to
        // the row.
        View root = LayoutInflater.from(context).inflate(R.layout.people_cardview, null);
        return new PeopleAdapter.PeopleViewHolder(root);
    }

    @Override
    public int getItemCount() {
        return this.people.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull PeopleAdapter.PeopleViewHolder holder, final int position) {
        int p10dp = G.dpToPx(10);
        final float scale = context.getResources().getDisplayMetrics().density;
        holder.nameText.setText(people.get(position).fullName);
        StringBuilder mobileStr = new StringBuilder(people.get(position).mobile);
        // Dashes are inserted at positions 4 and 10 of the growing string. "01234567890" becomes
        // "0123 - 4567890" and then "0123 - 456 - 7890". Numbers shorter than five characters get
        // no dash.
        for (int i = 0; i < mobileStr.length(); i++) {
            if (i == 4)
                mobileStr.insert(i, " - ");
            if (i == 10)
                mobileStr.insert(i, " - ");
        }
        holder.mobileText.setText(mobileStr);
        // photoPath must be non-null; an empty value means no photo, and any other value names a
        // file in the app's databases directory.
        if (!people.get(position).photoPath.equals("")) {
             Bitmap b = BitmapFactory.decodeFile(context.getApplicationInfo().dataDir+ "/databases/" + people.get(position).photoPath);
            holder.avatar.setImageBitmap(b);
         } else {
            holder.avatar.setImageDrawable(holder.defaultAvatar);
         }
        // All four bank icons are hidden first, and only those backed by an id are shown again.
        holder.bankImage1.setVisibility(View.GONE);
        holder.bankImage2.setVisibility(View.GONE);
        holder.bankImage3.setVisibility(View.GONE);
        holder.bankImage4.setVisibility(View.GONE);

        if (people.get(position).bankIds != null) {
            // bankIds is a comma-separated list of 1-based bank indexes, and entries after the
            // fourth are ignored. "".split(",") returns one empty element, so the equals("")
            // checks keep an empty list from reaching Integer.valueOf.
            String[] bankIds = people.get(position).bankIds.split(",");
            if (bankIds.length > 0 && !people.get(position).bankIds.equals("")) {

                holder.bankImage1.setImageResource(G.bankIcons[Integer.valueOf(bankIds[0]) - 1]);
                holder.bankImage1.setVisibility(View.VISIBLE);
            }
            else
                holder.bankImage1.setVisibility(View.GONE);

            if (bankIds.length > 1 && !people.get(position).bankIds.equals("")) {
                holder.bankImage2.setImageResource(G.bankIcons[Integer.valueOf(bankIds[1]) - 1]);
                holder.bankImage2.setVisibility(View.VISIBLE);
            }
            else
                holder.bankImage2.setVisibility(View.GONE);

            if (bankIds.length > 2 && !people.get(position).bankIds.equals("")) {
                holder.bankImage3.setImageResource(G.bankIcons[Integer.valueOf(bankIds[2]) - 1]);
                holder.bankImage3.setVisibility(View.VISIBLE);
            }
            else
                holder.bankImage3.setVisibility(View.GONE);

            if (bankIds.length > 3 && !people.get(position).bankIds.equals("")) {
                holder.bankImage4.setImageResource(G.bankIcons[Integer.valueOf(bankIds[3]) - 1]);
                holder.bankImage4.setVisibility(View.VISIBLE);
            }
            else
                holder.bankImage4.setVisibility(View.GONE);
        }
        // A bookmarked value of 1 shows the marked icon, and any other value shows the unmarked
        // one.
        if (people.get(position).bookmarked == 1)
            holder.bookmarkImage.setImageDrawable( G.appContext.getResources().getDrawable(R.drawable.mark_orang));
        else
            holder.bookmarkImage.setImageDrawable( G.appContext.getResources().getDrawable(R.drawable.unmark_orang));

        holder.typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event carries personId converted to a string, along with fullName and
                // photoPath, for the position captured at bind time.
                EventBus.getDefault().post(new PersonSelectedEvent(""+people.get(position).personId,people.get(position).fullName,people.get(position).photoPath));
            }
        });
    }
}
