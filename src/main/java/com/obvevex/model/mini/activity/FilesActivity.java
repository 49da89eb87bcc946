/*
 * Shows the name of the template passed in the serialized templateBean extra, together with the
 * export folder path held in Constants.exportPath. The launching screen is expected to set that
 * path before it starts this one.
 */
package com.obvevex.model.mini.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.birthday.e1459.t3vmstudio.R;
import com.obvevex.model.mini.base.Constants;
import com.obvevex.model.mini.bean.TemplateBean;

/** The files screen: the template in the templateBean extra and its export folder. */
public class FilesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_files);
        // The cast expects the sender to have put a TemplateBean under exactly this key; the name
        // shown below comes from that object.
        TemplateBean template = (TemplateBean) getIntent().getSerializableExtra("templateBean");
        ((TextView) findViewById(R.id.files_name)).setText(template.getName());
        ((TextView) findViewById(R.id.files_path)).setText(Constants.exportPath);
    }
}
