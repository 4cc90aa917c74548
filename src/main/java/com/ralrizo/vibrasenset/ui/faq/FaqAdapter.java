/*
 * Binds FaqModel entries to rows that each show a question and a collapsible answer.
 * onBindViewHolder fills both texts, collapses the answer and calls setData, which styles the
 * instruction link when the answer contains it. The holder toggles the answer's visibility on each
 * tap of the question. The adapter keeps the caller's list itself, so addData and the activity
 * work on the same list.
 */
package com.ralrizo.vibrasenset.ui.faq;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrizo.vibrasenset.R;
import com.ralrizo.vibrasenset.model.FaqModel;

import java.util.List;

public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.ViewHolder> {

    private List<FaqModel> list;
    private Context ctx;

    public FaqAdapter(Context ctx, List<FaqModel> listRowitems) {
        this.ctx = ctx;
        this.list = listRowitems;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View listItem = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_faq_row, viewGroup, false);
        return new FaqAdapter.ViewHolder(listItem);
    }

    /**
     * Replaces the contents in place, which also changes the list the activity passed in. No
     * change notification is sent here, so rows on screen refresh only when a notify method is
     * called.
     */
    public void addData(List<FaqModel> listData) {
        list.clear();
        list.addAll(listData);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int i) {
        final FaqModel pojo = list.get(i);
        // setData sets the question text again and sets the answer text again, either plain or
        // with spans.
        viewHolder.txtQuestion.setText(pojo.getQuestion());
        viewHolder.txtAnswer.setText(pojo.getAnswer());
        viewHolder.txtAnswer.setVisibility(View.GONE);
        viewHolder.setData(pojo);

    }


    @Override
    public int getItemCount() {
        return list.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView txtQuestion;
        public TextView txtAnswer;


        public ViewHolder(View itemView) {
            super(itemView);
            txtQuestion = itemView.findViewById(R.id.tvQuestion);
            txtAnswer= itemView.findViewById(R.id.tvAnswer);

            // Only the question listens for taps, so tapping the answer text does not collapse it.
            txtQuestion.setOnClickListener(this);

        }


        @Override
        public void onClick(View view) {
            // Visibility is kept on the view, not on the model; each bind collapses the answer
            // again, so a reused holder does not show another row's answer expanded.
            if (txtAnswer.getVisibility() == View.VISIBLE) {
                txtAnswer.setVisibility(View.GONE);
            }else {
                txtAnswer.setVisibility(View.VISIBLE);
            }
        }

        public  void  setData(FaqModel pojo){
            String ans = pojo.getAnswer();
            txtQuestion.setText(pojo.getQuestion());
            // The tag holds the bound model, so the clicked view can reach its entry.
            txtQuestion.setTag(pojo);
            // For an answer of 90 characters whose link starts at index 52, indexOf returns 52 and
            // all three spans cover 52 to 90.
            if (ans.contains(FaqActivity.FAQ_INSTRUCTION_LINK)) {
                int indexOfLink = ans.indexOf(FaqActivity.FAQ_INSTRUCTION_LINK);
                Spannable sp  = new SpannableString(pojo.getAnswer());
                StyleSpan styleSpanBold  = new StyleSpan(Typeface.BOLD);
                sp.setSpan(styleSpanBold,indexOfLink,ans.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        // Opens the link with an ACTION_VIEW intent started from the answer view's
                        // context, and the system picks the app that handles it.
                        txtAnswer.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FaqActivity.FAQ_INSTRUCTION_LINK)));

                    }
                };

                sp.setSpan(clickableSpan, indexOfLink, ans.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    sp.setSpan(new ForegroundColorSpan(Color.BLUE), indexOfLink, ans.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                txtAnswer.setText(sp);
                // LinkMovementMethod lets taps reach the ClickableSpan; without it the link text
                // would only be styled.
                txtAnswer.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                txtAnswer.setText(ans);
            }
        }

    }
}
