/*
 * Drives a shell-like screen. The user picks a prefix and types a command, and each run echoes the
 * command into a scrolling output list and passes it to the activity's shell runner. The panel
 * registers itself as click, key, scroll and item listener on the activity's views. It owns the
 * output lines, the adapter, the selection index and the auto-scroll flag, which AppendLineTask,
 * HistoryAdapter and the menu listeners read and change. Output arrives through appendLine, which
 * posts each change to the UI thread. Commands come from the enter button or the Enter key and go
 * through runCommand, which also moves them to the front of the activity's history.
 */
package com.fenmenix.iwscan;

import android.content.ClipData;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public final class ScanPanel implements View.OnClickListener, View.OnKeyListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
  ScanActivity activity = null;
  private TextView clearButton = null;
  private TextView saveButton = null;
  private TextView toggleButton = null;
  ListView outputList = null;
  private TextView prefixView = null;
  private EditText inputField = null;
  private boolean firstRun = true;
  /**
   * True while the last row stays in view after the user scrolls; AppendLineTask then jumps to the
   * newest line.
   */
  boolean autoScroll = true;
  /**
   * Last state reported by onScrollStateChanged, starting at idle (0).
   */
  private int scrollState = 0;
  ArrayAdapter adapter = null;
  /**
   * Shared with the adapter, which wraps this same list. AppendLineTask trims it to 1000 lines and
   * clearLines empties it through the adapter.
   */
  ArrayList lines = new ArrayList();
  /**
   * Position of the highlighted output row, or -1 for none.
   */
  int selectedIndex = -1;

  public ScanPanel(ScanActivity activity) {
    this.activity = activity;
    // A first run is when the stored app version is older than that resource string; the first
    // activation then refreshes tab 1 once.
    firstRun = activity.appVersionBefore(activity.getString(R.string.icon_chart));

    clearButton = (TextView) activity.findViewById(R.id.clear_button);
    clearButton.setOnClickListener(this);

    saveButton = (TextView) activity.findViewById(R.id.save_button);
    saveButton.setOnClickListener(this);

    toggleButton = (TextView) activity.findViewById(R.id.toggle_button);
    // Clicks on the toggle button go to the activity, not to this panel.
    toggleButton.setOnClickListener(this.activity);

    outputList = (ListView) activity.findViewById(R.id.output_list);
    outputList.setOnItemClickListener(this);
    ((ListView) activity.findViewById(R.id.output_list)).setOnScrollListener(this);
    prefixView = (TextView) activity.findViewById(R.id.prefix_view);
    prefixView.setOnClickListener(this);

    inputField = (EditText) activity.findViewById(R.id.input_field);
    inputField.setOnKeyListener(this);

    activity.findViewById(R.id.suggestion_button).setOnClickListener(this);
    activity.findViewById(R.id.enter_button).setOnClickListener(this);
    outputList.setOnItemLongClickListener(new HistoryLongClickListener(this));
    // The adapter wraps lines directly, so additions show once the adapter is notified.
    outputList.setAdapter(adapter = new HistoryAdapter(this, this.activity, R.layout.line, lines));

    // When no app version is stored, the history is seeded with sample commands so the suggestion
    // popup has entries at once. The iw lines include the activity's interface name.
    if (activity.appVersion.isEmpty()) {
      activity.shellHistory.add((new StringBuilder("# iw ")).append(activity.wifiInterface).append(" link").toString());
      activity.shellHistory.add((new StringBuilder("# iw ")).append(activity.wifiInterface).append(" scan").toString());
      activity.shellHistory.add((new StringBuilder("# iw ")).append(activity.wifiInterface).append(" set ").toString());
      activity.shellHistory.add("# su ping -c 4 google.com");
      activity.shellHistory.add("# su ip address");
      activity.shellHistory.add("# su ip neigh");
      activity.shellHistory.add("# su ip route");
      activity.shellHistory.add("# su pm clear com.fenmenix.iwscan");
    }

    // setPrompt also writes the adjusted prefix back to shellType.
    setPrompt(this.activity.shellType);
  }

  /**
   * The result tells onKey whether to hide the keyboard. The maskhw and inapp commands are neither
   * echoed nor recorded in history.
   */
  private boolean runCommand(String command) {
    if (command.contains("maskhw")) {
      // A command ending in 0 turns masking off and anything else turns it on. The new flag is
      // returned, so turning masking off returns false.
      activity.maskHardware = !command.endsWith("0");
      return activity.maskHardware;
    } else if (command.contains("inapp ")) {
      // Skips past the 6 characters of "inapp ". For "# sh inapp abc", indexOf gives 5, so the
      // substring starts at 11 and yields "abc".
      return activity.checkPurchase(command.substring(6 + command.indexOf("inapp ")).trim());
    } else {
      appendLine(activity.buildStyledText(command, -24576));
      try {
        // The first 5 characters are the prefix and its space. A prefix other than these three is
        // echoed and recorded but not run.
        if (command.startsWith("# iw ")) {
          activity.runShell(activity.iwFile + " " + command.substring(5), true);
        }

        if (command.startsWith("# su ")) {
          activity.runShell(command.substring(5), true);
        }

        if (command.startsWith("# sh ")) {
          activity.runShell(command.substring(5), true);
        }
      } catch (Exception e) {
        // A failure is shown as a message, and the command is still recorded below.
        activity.showMessage(e.getMessage(), 0);
      }
      // Removing before inserting at 0 keeps a single copy of a repeated command and moves it to
      // the front.
      activity.shellHistory.remove(command);
      activity.shellHistory.add(0, command);
    }
    return true;
  }

  public final View getInputContainer() {
    return activity.findViewById(R.id.input_container);
  }

  /**
   * When active, tab 1 is refreshed only on the first activation after a first run, and tab 2 when
   * forced. The clear and save buttons' clicks are then bound back to this panel and their text
   * emptied.
   */
  public final void setActive(boolean active, boolean force) {
    toggleButton.setActivated(active);
    if (active && firstRun) {
      firstRun = false;
      activity.refreshTab(1);
    }
    if (active && force) {
      activity.refreshTab(2);
    }
    if (active) {
      clearButton.setOnClickListener(this);
    }
    if (active) {
      saveButton.setOnClickListener(this);
    }
    if (active) {
      clearButton.setText(null);
    }
    if (active) {
      saveButton.setText(null);
    }
  }

  /**
   * index must be a valid position in lines. The result of showMessage becomes the long-click's
   * consumed flag.
   */
  public final boolean copyLine(int index) {
    String line = ((CharSequence) lines.get(index)).toString();
    activity.getClipboardManager().setPrimaryClip(ClipData.newPlainText(null, line));
    activity.showAbout(line, true);
    return activity.showMessage(null, R.string.line_copied);
  }

  public final boolean showMenu(ListView list) {
    // The array order fixes the positions that MenuItemClickListener reads: 0 clears and 1 saves.
    list.setAdapter(new MenuAdapter(this, activity, R.layout.menuitem, new String[] {
      activity.getString(R.string.icon_delete),
      activity.getString(R.string.icon_save)
    }));
    list.setOnItemClickListener(new MenuItemClickListener(this, list));
    return true;
  }

  public final boolean appendLine(CharSequence line) {
    // lines and the adapter change only inside AppendLineTask, which runs on the UI thread.
    activity.runOnUiThread(new AppendLineTask(this, line));
    return true;
  }

  public final boolean setPrompt(String prefix) {
    prefixView.startAnimation(AnimationUtils.makeInAnimation(activity, true));
    // Replaces "su" and then "sh" with activity.shell. With shell "su", "# sh" becomes "# su";
    // with shell "sh", "# su" becomes "# sh".
    prefixView.setText(activity.shellType = prefix.replace("su", activity.shell).replace("sh", activity.shell));
    return true;
  }

  public final boolean clearLines() {
    // Clearing through the adapter also empties lines, since the adapter wraps that list.
    adapter.clear();
    selectedIndex = -1;
    return true;
  }

  public final boolean setInput(String command) {
    inputField.setText(command);
    // Puts the cursor at the end of the new text.
    inputField.setSelection(command.length());
    inputField.startAnimation(AnimationUtils.makeInAnimation(activity, false));
    return true;
  }

  /**
   * With null, opens a dialog prefilled with shell.txt in the storage directory and returns the
   * dialog's result. With a path, overwrites that file with each line plus a newline, in the
   * platform's default charset.
   */
  public final boolean saveLog(String dirFile) {
    if (dirFile == null) {
      return activity.showInputDialog((new StringBuilder(String.valueOf(activity.storageDir))).append("/shell.txt").toString(), "saveshell", ".txt", R.string.save_log);
    }
    try {
      if (dirFile != null) {
        // The stream is closed even when a write throws. The error is then shown as a message and
        // true is still returned.
        try (OutputStream os = new FileOutputStream(dirFile)) {
          Iterator iterator = lines.iterator();
          do {
            if (!iterator.hasNext())
              break;
            CharSequence line = (CharSequence) iterator.next();
            os.write((line + "\n").getBytes());
          } while (true);
        }
      }
    } catch (Exception e) {
      activity.showMessage(e.getMessage(), 0);
    }

    return true;

  }

  public final void onClick(View v) {
    switch (v.getId()) {
      case R.id.prefix_view:
        activity.showPopupMenu(v, new PrefixList(this), new PrefixClickListener(this));
        break;

      case R.id.suggestion_button:
        activity.showPopupMenu(v, new SuggestionList(this), new SuggestionClickListener(this));
        break;

      case R.id.enter_button:
        // The command is the prefix, a space and the typed text. "# iw" with "wlan0 link" gives "#
        // iw wlan0 link", and runCommand passes "wlan0 link" to iw. The input field keeps its
        // text.
        runCommand((new StringBuilder(String.valueOf(activity.shellType))).append(" ").append(inputField.getText()).toString());
        break;
    }
  }

  public final void onItemClick(AdapterView adapterview, View view, int pos, long id) {
    // invalidateViews redraws the rows so that HistoryAdapter applies the new activated state.
    selectedIndex = pos;
    outputList.invalidateViews();
  }

  public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
    // A command runs once, when Enter is released.
    if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER && runCommand((new StringBuilder(String.valueOf(activity.shellType))).append(" ").append(inputField.getText()).toString())) {
      // The keyboard is hidden only when runCommand returns true. Other keys and actions return
      // false, so the field still handles them.
      return activity.getInputMethodManager().hideSoftInputFromWindow(view.getWindowToken(), 0);
    } else {
      return false;
    }
  }

  public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    // Only changes made while the user scrolls update the flag. For example, rows 90 to 99 visible
    // out of 100 (90 + 10 == 100) keep auto-scroll on.
    if (scrollState != SCROLL_STATE_IDLE) {
      autoScroll = firstVisibleItem + visibleItemCount == totalItemCount;
    }
  }

  public final void onScrollStateChanged(AbsListView view, int newState) {
    scrollState = newState;
  }

}
