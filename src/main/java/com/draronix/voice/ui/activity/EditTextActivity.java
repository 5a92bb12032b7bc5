package com.draronix.voice.ui.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.draronix.voice.R;
import com.draronix.voice.db.TextHistoryTable;

/**
 * Edits the text of the history row given as "history_id" and saves it to the row.
 */
public class EditTextActivity extends BaseActivity {
    private TextHistoryTable.TextHistoryRow mRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text);

        int id = getIntent().getIntExtra("history_id", -1);
        for (TextHistoryTable.TextHistoryRow row : TextHistoryTable.instance(this).getAllRows()) {
            if (row.id == id) {
                mRow = row;
            }
        }
        if (mRow == null) {
            finish();
            return;
        }

        EditText editor = findViewById(R.id.edit_text);
        editor.setText(mRow.text);
        findViewById(R.id.save_button).setOnClickListener(v -> {
            mRow.text = editor.getText().toString();
            TextHistoryTable.instance(this).updateRow(this, mRow);
            setResult(RESULT_OK);
            finish();
        });
    }
}
