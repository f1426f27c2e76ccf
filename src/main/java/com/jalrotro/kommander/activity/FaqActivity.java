/*
 * Loads question-and-answer pairs from a raw JSON resource with Gson and lists them in a vertical
 * RecyclerView. Each entry becomes one item_faq row, with the question as the title and the answer
 * as the message. The close button, wired in FaqActivity_ViewBinding, calls onBackPressed.
 */
package com.jalrotro.kommander.activity;

import adapter.BaseRecyclerAdapter;
import adapter.ItemHolder;

import app.result.JsonUtils;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.jalrotro.kommander.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

public class FaqActivity extends BaseActivity {

    RecyclerView mRecyclerView;

    BaseRecyclerAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_faq;
    }

    @Override
    public void initViews() {
        InputStream inputStream = null;
        Reader reader = null;

        // The TypeToken subclass keeps the List<FAQ> element type at runtime, which Gson needs to
        // build FAQ objects rather than maps. A parse failure escapes initViews after the finally
        // block closes the streams.
        try {
            inputStream = getResources().openRawResource(R.raw.faq);
            reader = new InputStreamReader(inputStream);
            List<FAQ> faqs = JsonUtils.getGson().fromJson(reader, new TypeToken<List<FAQ>>() {
            }.getType());
            adapter = new BaseRecyclerAdapter<FAQ>(R.layout.item_faq, faqs) {
                @Override
                protected void convert(ItemHolder itemHolder, FAQ faq) {
                    itemHolder.setText(R.id.title_view, faq.q);
                    itemHolder.setText(R.id.faq_message, faq.a);
                }
            };
        } finally {
            // Reader and stream are closed separately, each in its own try, so a failed close of
            // one still lets the other close; close failures are only printed.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    public void onBackPressed() {
        // Exists as the close button's click target and behaves exactly like the default back
        // action.
        super.onBackPressed();
    }

    // field names match the keys of the raw JSON resource
    static class FAQ {
        /**
         * Keep stops code shrinking from renaming these fields, which Gson fills by reflection.
         */
        @Keep
        String a;
        @Keep
        String q;
    }
}
