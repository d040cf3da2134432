/*
 * Shows one of two screens, chosen by the launching intent: free-form info text when an "info"
 * extra is present, otherwise a pro-version text; clicks on its views open market links.
 */
package com.fenmenix.iwscan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

/**
 * Application Pro info activity
 */

public class AboutActivity extends Activity implements View.OnClickListener
{
  @Override
  public void onClick(View view)
  {
    try
    {
      // Views with a positive id open the publisher search, and any other view opens this app's
      // own details page; any failure, such as no app handling the link, is ignored.
      this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(view.getId() > 0 ?
          "market://search?q=pub:fenmenix" : "market://details?id="+this.getPackageName())));
    }
    catch (Exception e) { }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    CharSequence info = this.getIntent().getCharSequenceExtra("info");
    boolean autoLink = this.getIntent().getBooleanExtra("autoLink", true);
    boolean wordWrap = this.getIntent().getBooleanExtra("wordWrap", true);
    // Only the info extra picks the layout; autoLink and wordWrap default to true when absent.
    this.setContentView(info != null ? R.layout.free_info : R.layout.pro_info);

    if (info != null)
      ((TextView)this.findViewById(R.id.info)).setAutoLinkMask(autoLink ? Linkify.WEB_URLS : 0);
    if (info != null)
      ((TextView)this.findViewById(R.id.info)).setHorizontallyScrolling(!wordWrap);
    if (info != null)
      ((TextView)this.findViewById(R.id.info)).setText(info);
    if (info == null)
      ((TextView)this.findViewById(R.id.text)).setText(this.getString(R.string.pro,
          this.getIntent().getStringExtra("order")));
  }
}
