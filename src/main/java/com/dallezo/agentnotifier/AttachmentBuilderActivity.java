/*
 * Builds one caption row per image URI from the "arg_uri_list" extra and loads each image into its
 * row with Glide. On send, it turns the rows back into comments in the same order. Row i of the
 * container and URI i of the list are paired only by position, so the send handler depends on the
 * container holding exactly the inflated rows in list order. An empty caption becomes
 * Comment.ATTACHMENT_COMMENT, and each image goes into the comment's attachment as a local URI
 * string.
 */
package com.dallezo.agentnotifier;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dallezo.agentnotifier.model.Comment;

import java.util.ArrayList;

/**
 * Previews the images picked for the chat and lets the agent add a caption to each one; returns
 * (extra "data") one comment per image, carrying the image in its attachment.
 */
public class AttachmentBuilderActivity extends BaseActivity {

    private ArrayList<Uri> mUriList;
    private ViewGroup mAttachmentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachment_builder);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_up);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.toolbar_title)).setText(
                getString(R.string.title_send_attachment, getIntent().getStringExtra("arg_company_name")));

        // Read once here. The send handler below indexes this same list, so it must stay in step
        // with the rows added in this loop.
        mUriList = getIntent().getParcelableArrayListExtra("arg_uri_list");
        mAttachmentContainer = (ViewGroup) findViewById(R.id.container);
        for (Uri uri : mUriList) {
            View item = LayoutInflater.from(this).inflate(R.layout.item_attachment_builder, mAttachmentContainer, false);
            // The application context ties the load to the application rather than to this
            // activity. The default image shows both while loading and when the URI cannot be
            // decoded.
            Glide.with(getApplicationContext()).load(uri).placeholder(R.drawable.attachment_default_image)
                    .error(R.drawable.attachment_default_image).into((ImageView) item.findViewById(R.id.image));
            mAttachmentContainer.addView(item);
        }

        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<Comment> comments = new ArrayList<>(mUriList.size());
                // Example: three URIs give three children, and the caption of child 1 is paired
                // with mUriList.get(1).
                for (int i = 0; i < mUriList.size(); i++) {
                    String caption = ((EditText) mAttachmentContainer.getChildAt(i).findViewById(R.id.editText))
                            .getText().toString();
                    Comment comment = new Comment();
                    // A blank caption still yields a comment, so every picked image is returned.
                    comment.comment = TextUtils.isEmpty(caption) ? Comment.ATTACHMENT_COMMENT : caption;
                    Comment.Attachment attachment = new Comment.Attachment();
                    attachment.localUrl = mUriList.get(i).toString();
                    comment.attachmentList.add(attachment);
                    comments.add(comment);
                }
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("data", comments));
                finish();
            }
        });
    }
}
