/*
 * Shows the FAQ as a vertical list with dividers, built once in onCreate from two parallel
 * string-array resources. Each entry pairs the numbered question at index i with the answer at the
 * same index, after the e-mail placeholder in the answer is filled in. FaqAdapter binds the
 * question to a plain text view and the answer to an ExpandableTextView.
 */
package org.brividex.android.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;

import org.brividex.android.R;
import org.brividex.android.ui.ExpandableTextView;

import models.FaqItem;

import constants.IntentCodes;

import app.config.AppUtils;

import app.callbacks.AbstractBaseActivity;

public class FaqActivity extends AbstractBaseActivity {

    public FaqAdapter adapter;

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_faq;
    }

    @Override
    public final String getScreenTitle() {
        return AppUtils.getString(R.string.faq_title);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RecyclerView recyclerView = findViewById(R.id.faq_recycler_view);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new FaqAdapter(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        String[] questions = getResources().getStringArray(R.array.faq_questions);
        String[] answers = getResources().getStringArray(R.array.faq_answers);
        ArrayList<FaqItem> faqItems = new ArrayList<>(questions.length);

        // answers must have at least as many entries as questions, because both arrays are read by
        // the same index; extra answers are ignored.
        for (int i = 0; i < questions.length; i++) {
            // Numbering starts at 1: index 0 becomes the question string followed by 1, a colon
            // and the question text.
            String question = AppUtils.getString(R.string.question) + (i + 1) + ": " + questions[i];
            String answer = answers[i];

            if (answer.contains("${email_address}")) {
                // String.replace swaps every occurrence of ${email_address} for the address from
                // IntentCodes.getBaseEmail().
                answer = answer.replace("${email_address}", IntentCodes.getBaseEmail());
            }

            faqItems.add(i, new FaqItem(question, answer));
        }

        adapter.items.addAll(faqItems);
        // items was empty before this call, so a range starting at 0 with the full size reports
        // exactly the new rows.
        adapter.notifyItemRangeInserted(0, adapter.items.size());
    }

    public static final class FaqAdapter extends RecyclerView.Adapter {

        /**
         * Rows are inflated with this context instead of the parent view's context.
         */
        public final Context context;
        public final ArrayList<FaqItem> items = new ArrayList<>();

        public FaqAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LinearLayoutCompat layoutItem = (LinearLayoutCompat) LayoutInflater.from(context)
                    .inflate(R.layout.layout_faq_item, parent, false);

            return new FaqViewHolder(layoutItem);
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            FaqViewHolder faqViewHolder = (FaqViewHolder) holder;
            String question = items.get(position).getQuestion();

            faqViewHolder.questionView.setText(question);

            String answer = items.get(position).getAnswer();

            faqViewHolder.answerView.setText(answer);
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        public static final class FaqViewHolder extends RecyclerView.ViewHolder {

            public final MaterialTextView questionView;
            public final ExpandableTextView answerView;

            public FaqViewHolder(@NonNull LinearLayoutCompat view) {
                super(view);

                questionView = view.findViewById(R.id.faq_question);
                answerView = view.findViewById(R.id.faq_answer);
            }
        }
    }
}
