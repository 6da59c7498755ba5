/*
 * Shows one item_gift_code row for each ItemModel, turning the numeric plan type into a label and
 * the used flag into a colored status. The code and the date are shown as given; only order and
 * priority are interpreted.
 */
package com.norsavan.book;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The user's codes (GetGiftUser.php / GetCodeUser.php rows): the code, its plan, whether it was
 * used and its registration date. ItemModel holds code in title, status in priority, the plan
 * type in order and datereg in note.
 */
public class CodeAdapter extends RecyclerView.Adapter<CodeAdapter.CodeHolder> {

    /**
     * Held as given and read on every count and bind.
     */
    private List<ItemModel> codes;

    public CodeAdapter(Context context, List<ItemModel> codes) {
        this.codes = codes;
    }

    @Override
    public int getItemCount() {
        return codes.size();
    }

    @Override
    public void onBindViewHolder(CodeHolder holder, int position) {
        ItemModel item = codes.get(position);
        holder.codeText.setText(item.getTitle());
        holder.dateText.setText(item.getNote());
        // Plan types as UseCode.php names them: 10-12 the book plan, 13-15 the accounting plan.
        switch (item.getOrder()) {
            case 10:
            case 13:
                holder.typeText.setText("نوع کد: 12 ماهه");
                break;
            case 11:
            case 14:
                holder.typeText.setText("نوع کد: 6 ماهه");
                break;
            case 12:
            case 15:
                holder.typeText.setText("نوع کد: 3 ماهه");
                break;
            default:
                holder.typeText.setText("");
        }
        // Priority 0 counts as unused; any other value, not only 1, gets the used label. Both
        // branches set the color, so a recycled row never keeps the other state's color.
        if (item.getPriority() == 0) {
            holder.statusText.setTextColor(Color.parseColor("#029f1c"));
            holder.statusText.setText("استفاده نشده");
        } else {
            holder.statusText.setTextColor(Color.parseColor("#f00001"));
            holder.statusText.setText("استفاده شده");
        }
    }

    @Override
    public CodeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift_code, parent, false);
        return new CodeHolder(view);
    }

    public class CodeHolder extends RecyclerView.ViewHolder {
        TextView codeText, typeText, statusText, dateText;

        public CodeHolder(View itemView) {
            super(itemView);
            codeText = itemView.findViewById(R.id.code);
            typeText = itemView.findViewById(R.id.type);
            statusText = itemView.findViewById(R.id.status);
            dateText = itemView.findViewById(R.id.datereg);
        }
    }
}
