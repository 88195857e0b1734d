/*
 * Builds a branded replacement for the platform alert dialog from a single inflated layout,
 * common_dialog, which holds a logo, title, message, custom panel, list and up to three buttons.
 * Each constructor inflates that layout and installs it as the whole dialog content.
 * AlertDialogBuilder collects settings and then applies them in one pass: it shows or hides each
 * part, attaches click listeners that dismiss the dialog, and can fill the list through setItems.
 * List rows are drawn by ItemAdapter from the shared items list. A tap on a row or on its radio
 * button goes through checkItem, which moves the single checked flag and redraws the list.
 */
package com.pelsavio.uicomponent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.annotation.ArrayRes;
import android.support.annotation.AttrRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.core.sys.Logger;

import java.util.ArrayList;
import java.util.List;

public class AlertDialog2 extends AlertDialog implements AdapterView.OnItemClickListener {
  private TextView title;
  private TextView message;

  private Button neutralButton;
  private Button cancelButton;
  private Button okButton;
  private FrameLayout customPanel;
  private View buttonPanel;

  private ListView listView;

  private List<Item> items;
  private ItemAdapter adapter;
  private DialogInterface.OnClickListener itemListener;
  private boolean singleChoice;
  private int checkedItem;
  private boolean showChecks = true;
  private Context context;
  private ImageView logo;

  /**
   * initViews is given the parameter rather than the context field, because the field is only
   * assigned on the next line; ItemAdapter later inflates its rows from the field.
   */
  public AlertDialog2(Context paramContext) {
    super(paramContext);
    initViews(paramContext);
    this.context = paramContext;
  }

  public AlertDialog2(Context paramContext, @StyleRes int paramInt) {
    super(paramContext, paramInt);
    initViews(paramContext);
    this.context = paramContext;
  }

  /**
   * Moves the single-choice mark from checkedItem to paramInt. paramInt must be a valid index into
   * items. For example, with checkedItem 2 and paramInt 0, item 2 is cleared, item 0 is set, and
   * checkedItem becomes 0. notifyDataSetChanged then redraws every row so that the bold label and
   * the radio button follow the new choice.
   */
  private void checkItem(int paramInt) {
    // The initial selection may be outside the list (e.g. -1 for none)
    if (this.checkedItem >= 0 && this.checkedItem < this.items.size()) {
      this.items.get(this.checkedItem).checked = false;
    }
    this.items.get(paramInt).checked = true;
    this.checkedItem = paramInt;
    this.adapter.notifyDataSetChanged();
  }

  /**
   * Every view reference is looked up once here and kept in fields. The builder and the setters
   * work only on these fields. The custom panel and the list start hidden and are shown only by
   * setView or setItems.
   */
  private void initViews(Context paramContext) {
    View paramContexts = LayoutInflater.from(paramContext).inflate(R.layout.common_dialog, null);
    logo = (ImageView) paramContexts.findViewById(R.id.logo);
    title = (TextView) paramContexts.findViewById(R.id.title);
    message = (TextView) paramContexts.findViewById(R.id.message);
    this.customPanel = (FrameLayout) paramContexts.findViewById(R.id.custom);
    this.listView = (ListView) paramContexts.findViewById(R.id.list);
    this.buttonPanel = paramContexts.findViewById(R.id.ly_buttons);
    this.cancelButton = ((Button) paramContexts.findViewById(R.id.btn_cancel));
    this.neutralButton = ((Button) paramContexts.findViewById(R.id.btn_neutral));
    this.okButton = ((Button) paramContexts.findViewById(R.id.btn_ok));
    this.customPanel.setVisibility(View.GONE);
    this.listView.setVisibility(View.GONE);
    // Picks one of two logo drawables depending on AntiSpamEnv.isCesspCnBuild(). The builder hides
    // the logo unless showLogo is set.
    logo.setImageDrawable(paramContext.getResources().getDrawable(AntiSpamEnv.isCesspCnBuild() ? R.drawable.img_tmms_product_logo_trans_cessp : R.drawable.img_tmms_product_logo_trans));
    // Calls super directly because this class overrides setView to add views into the custom
    // panel. Going through the override would nest the whole layout inside its own panel. The zero
    // spacing lets the layout fill the dialog.
    super.setView(paramContexts, 0, 0, 0, 0);
  }

  /**
   * Replaces any earlier list with one Item per label. paramInt marks the initial choice, so -1
   * leaves every row unchecked. The dialog itself becomes the row click handler, which is why each
   * row tap reaches onItemClick.
   */
  private void setItems(CharSequence[] paramArrayOfCharSequence, int paramInt, DialogInterface.OnClickListener paramOnClickListener, boolean paramBoolean) {
    this.listView.setVisibility(View.VISIBLE);
    this.items = new ArrayList();
    for (int i = 0; i < paramArrayOfCharSequence.length; i++) {
      Item item = new Item();
      item.label = paramArrayOfCharSequence[i];
      // With labels {"A","B","C"} and paramInt 1, only "B" starts with checked set to true.
      item.checked = paramInt == i;
      this.items.add(item);
    }
    this.checkedItem = paramInt;
    this.singleChoice = true;
    this.showChecks = paramBoolean;
    this.itemListener = paramOnClickListener;
    this.adapter = new ItemAdapter();
    this.listView.setAdapter(this.adapter);
    this.listView.setOnItemClickListener(this);
    this.listView.setDividerHeight(0);
    this.listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
  }

  // Wraps a dialog click listener so that the dialog is dismissed after it runs
  private static View.OnClickListener createButtonListener(AlertDialog2 dialog2, DialogInterface.OnClickListener clickListener, int i) {
    // A null listener still yields a click listener, which only dismisses the dialog.
    return new View.OnClickListener() {
      // The dialog listener runs before dismiss, so it still sees the dialog showing. It receives
      // the button constant i (-1, -2 or -3) as its "which" argument.
      public void onClick(View paramAnonymousView) {
        if (clickListener != null) {
          clickListener.onClick(dialog2, i);
        }
        dialog2.dismiss();
      }
    };
  }

  /**
   * The cases match DialogInterface.BUTTON_NEUTRAL (-3), BUTTON_NEGATIVE (-2) and BUTTON_POSITIVE
   * (-1). Any other value returns null, which the setButton overloads check for.
   */
  public Button getButton(int paramInt) {
    Button button = null;
    switch (paramInt) {
      case -3:
        return this.neutralButton;
      case -2:
        return this.cancelButton;
      case -1:
        return this.okButton;
    }
    return button;
  }

  public ListView getListView() {
    return this.listView;
  }

  /**
   * Rows without a tag are ignored. Every row built by ItemAdapter gets an ItemHolder tag.
   */
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    Object tag = view.getTag();
    if (tag != null) {
      ItemHolder holder = (ItemHolder) tag;
      Logger.error("AlertDialog", "onItemClick: " + position);
      Item curItem = this.items.get(position);
      if (singleChoice) {
        // Tapping the row that is already chosen changes nothing here, but itemListener below is
        // still called. The radio button path in getView calls it only when the choice actually
        // changes.
        if (!curItem.checked) {
          checkItem(position);
        }
      } else {
        // In multi-choice mode a row tap flips the row's check box.
        holder.checkBox.setChecked(!holder.checkBox.isChecked());
      }
      if (this.itemListener != null) {
        this.itemListener.onClick(this, position);
      }
    }
  }

  /**
   * This and the three setIcon variants below do nothing. The header shows only the layout's logo
   * and title.
   */
  @Deprecated
  public void setCustomTitle(View paramView) {
  }

  @Deprecated
  public void setIcon(@DrawableRes int paramInt) {
  }

  @Deprecated
  public void setIcon(Drawable paramDrawable) {
  }

  @Deprecated
  public void setIconAttribute(@AttrRes int paramInt) {
  }

  public void setMessage(CharSequence charSequence) {
    this.message.setText(charSequence);
  }

  /**
   * Only the label is applied; the Message argument is not used.
   */
  @Deprecated
  public void setButton(int paramInt, CharSequence paramCharSequence, Message paramMessage) {
    Button adb = getButton(paramInt);
    if (adb != null) {
      adb.setText(paramCharSequence);
    }
  }

  /**
   * Sets the label and a listener that dismisses the dialog after running. The button's visibility
   * is left as it is.
   */
  public void setButton(int paramInt, CharSequence paramCharSequence, DialogInterface.OnClickListener paramOnClickListener) {
    Button adb = getButton(paramInt);
    if (adb != null) {
      adb.setText(paramCharSequence);
      adb.setOnClickListener(createButtonListener(this, paramOnClickListener, paramInt));
    }
  }

  public void setTitle(CharSequence paramCharSequence) {
    this.title.setText(paramCharSequence);
  }

  /**
   * Each call adds another child that fills the custom panel. Views added earlier stay in place.
   */
  public void setView(View paramView) {
    this.customPanel.addView(paramView, new ViewGroup.LayoutParams(-1, -1));
    this.customPanel.setVisibility(View.VISIBLE);
  }

  /**
   * The four ints become the custom panel's left, top, right and bottom padding.
   */
  public void setView(View paramView, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
    this.customPanel.addView(paramView, new ViewGroup.LayoutParams(-1, -1));
    this.customPanel.setPadding(paramInt1, paramInt2, paramInt3, paramInt4);
    this.customPanel.setVisibility(View.VISIBLE);
  }

  /**
   * Plain field setters that do nothing until create. create builds the dialog, then copies these
   * fields onto its views in a fixed order.
   */
  public static class AlertDialogBuilder {
    private boolean cancelable = true;
    private DialogInterface.OnCancelListener cancelCallback;
    private DialogInterface.OnClickListener cancelListener;
    private CharSequence cancelText;
    private int checkedItem;
    private View customView;
    private DialogInterface.OnDismissListener dismissListener;
    private boolean hasItems;
    private CharSequence[] items;
    private DialogInterface.OnClickListener itemsListener;
    private DialogInterface.OnKeyListener keyListener;
    private CharSequence message;
    private DialogInterface.OnClickListener neutralListener;
    private CharSequence neutralText;
    private DialogInterface.OnClickListener okListener;
    private CharSequence okText;
    private CharSequence title;
    /**
     * -1 means no theme was given, so create uses the one-argument constructor.
     */
    private int theme = -1;
    private boolean showChecks = true;
    private boolean showLogo;

    private Context context;

    public AlertDialogBuilder(Context paramContext) {
      this.context = paramContext;
    }

    public AlertDialogBuilder(Context paramContext, int paramInt) {
      this.context = paramContext;
      this.theme = paramInt;
    }

    /**
     * Runs once per created dialog. A part with no content is set to GONE so that it takes no
     * space. An empty or null title, cancelText, okText or neutralText counts as absent.
     */
    private void applyTo(AlertDialog2 paramAlertDialog2) {
      // Counts the buttons that get text. For example, with only okText set, i ends at 1 and the
      // button bar stays visible.
      int i = 0;
      if (!this.showLogo) {
        paramAlertDialog2.logo.setVisibility(View.GONE);
      }
      if (!TextUtils.isEmpty(this.title)) {
        paramAlertDialog2.title.setText(this.title);
      } else {
        paramAlertDialog2.title.setVisibility(View.GONE);
      }
      // Unlike the title, the message is hidden only when it is null, so an empty message keeps
      // its view visible.
      if (this.message != null) {
        paramAlertDialog2.message.setText(this.message);
      } else {
        paramAlertDialog2.message.setVisibility(View.GONE);
      }
      if (this.customView != null) {
        paramAlertDialog2.setView(this.customView);
      }
      if (!TextUtils.isEmpty(this.cancelText)) {
        paramAlertDialog2.cancelButton.setText(this.cancelText);
        paramAlertDialog2.cancelButton.setOnClickListener(AlertDialog2.createButtonListener(paramAlertDialog2, this.cancelListener, -2));
        i++;
      } else {
        paramAlertDialog2.cancelButton.setVisibility(View.GONE);
      }
      if (!TextUtils.isEmpty(this.okText)) {
        i++;
        paramAlertDialog2.okButton.setText(this.okText);
        paramAlertDialog2.okButton.setOnClickListener(AlertDialog2.createButtonListener(paramAlertDialog2, this.okListener, -1));
      } else {
        paramAlertDialog2.okButton.setVisibility(View.GONE);
      }
      if (!TextUtils.isEmpty(this.neutralText)) {
        i++;
        paramAlertDialog2.neutralButton.setText(this.neutralText);
        paramAlertDialog2.neutralButton.setOnClickListener(AlertDialog2.createButtonListener(paramAlertDialog2, this.neutralListener, -3));
      } else {
        paramAlertDialog2.neutralButton.setVisibility(View.GONE);
      }
      // Hide the whole button bar when no button has text
      if (i < 1) {
        paramAlertDialog2.buttonPanel.setVisibility(View.GONE);
      }
    }

    public AlertDialogBuilder setNegativeButton(CharSequence paramCharSequence, DialogInterface.OnClickListener paramOnClickListener) {
      this.cancelText = paramCharSequence;
      this.cancelListener = paramOnClickListener;
      return this;
    }

    public AlertDialogBuilder setNegativeButton(@StringRes int paramInt, DialogInterface.OnClickListener paramOnClickListener) {
      this.cancelText = this.context.getText(paramInt);
      this.cancelListener = paramOnClickListener;
      return this;
    }

    public AlertDialogBuilder setCancelable(boolean paramBoolean) {
      this.cancelable = paramBoolean;
      return this;
    }

    public AlertDialogBuilder setView(View paramView) {
      this.customView = paramView;
      return this;
    }

    /**
     * Ignores the icon and only allows chaining.
     */
    public AlertDialogBuilder setIcon(int paramInt) {
      return this;
    }

    /**
     * The checked index is stored as given; -1 selects nothing. The list is built only at create
     * time.
     */
    public AlertDialogBuilder setSingleChoiceItems(CharSequence[] paramArrayOfCharSequence, int paramInt, DialogInterface.OnClickListener paramOnClickListener) {
      this.items = paramArrayOfCharSequence;
      this.itemsListener = paramOnClickListener;
      this.checkedItem = paramInt;
      this.hasItems = true;
      return this;
    }

    public AlertDialogBuilder setMessage(CharSequence paramCharSequence) {
      this.message = paramCharSequence;
      return this;
    }

    public AlertDialogBuilder setMessage(@StringRes int paramInt) {
      this.message = this.context.getText(paramInt);
      return this;
    }

    public AlertDialogBuilder setNeutralButton(@StringRes int paramInt, DialogInterface.OnClickListener paramOnClickListener) {
      this.neutralText = this.context.getText(paramInt);
      this.neutralListener = paramOnClickListener;
      return this;
    }

    public AlertDialogBuilder setSingleChoiceItems(@ArrayRes int paramInt1, int paramInt2, DialogInterface.OnClickListener paramOnClickListener) {
      this.items = this.context.getResources().getTextArray(paramInt1);
      this.itemsListener = paramOnClickListener;
      this.checkedItem = paramInt2;
      this.hasItems = true;
      return this;
    }

    public AlertDialogBuilder setPositiveButton(CharSequence paramCharSequence, DialogInterface.OnClickListener paramOnClickListener) {
      this.okText = paramCharSequence;
      this.okListener = paramOnClickListener;
      return this;
    }

    public AlertDialogBuilder setPositiveButton(@StringRes int paramInt, DialogInterface.OnClickListener paramOnClickListener) {
      this.okText = this.context.getText(paramInt);
      this.okListener = paramOnClickListener;
      return this;
    }

    /**
     * Settings from the builder are applied in a fixed order: cancelable flags, then visible parts
     * through applyTo, then the list. The cancel and dismiss listeners are always passed on, even
     * when they are null.
     */
    public AlertDialog2 create() {
      AlertDialog2 alertDialog2;

      if (this.theme >= 0) {
        alertDialog2 = new AlertDialog2(this.context, theme);
      } else {
        alertDialog2 = new AlertDialog2(this.context);
      }
      alertDialog2.setCancelable(this.cancelable);
      // A cancelable dialog is also cancelled by a touch outside it. A non-cancelable one keeps
      // the platform default for outside touches.
      if (this.cancelable) {
        alertDialog2.setCanceledOnTouchOutside(true);
      }
      applyTo(alertDialog2);
      if (this.hasItems) {
        alertDialog2.setItems(this.items, this.checkedItem, this.itemsListener, this.showChecks);
      }
      alertDialog2.setOnCancelListener(this.cancelCallback);
      alertDialog2.setOnDismissListener(this.dismissListener);
      if (this.keyListener != null) {
        alertDialog2.setOnKeyListener(this.keyListener);
      }
      return alertDialog2;
    }

    public AlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener paramOnCancelListener) {
      this.cancelCallback = paramOnCancelListener;
      return this;
    }

    public AlertDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener paramOnKeyListener) {
      this.keyListener = paramOnKeyListener;
      return this;
    }

    /**
     * Creates a new dialog on each call and shows it at once, so calling this twice shows two
     * dialogs.
     */
    public AlertDialog2 show() {
      AlertDialog2 alertDialog2 = create();
      alertDialog2.show();
      return alertDialog2;
    }

    public AlertDialogBuilder setTitle(CharSequence paramCharSequence) {
      this.title = paramCharSequence;
      return this;
    }

    public AlertDialogBuilder setTitle(@StringRes int paramInt) {
      this.title = this.context.getText(paramInt);
      return this;
    }
  }

  /**
   * One list row's state. checked is the source of truth that getView and checkItem read and
   * write.
   */
  private class Item {
    public boolean checked;
    public CharSequence label;

    private Item() {
    }
  }

  /**
   * Draws rows from the outer items list and reads singleChoice and showChecks from the dialog at
   * bind time.
   */
  private class ItemAdapter extends BaseAdapter {
    private ItemAdapter() {
      super();
    }

    public int getCount() {
      // Returns 0 before setItems has created the list.
      return items != null ? items.size() : 0;
    }

    public Object getItem(int position) {
      return items != null ? items.get(position) : null;
    }

    public long getItemId(int position) {
      return position;
    }

    /**
     * Rows are recycled. A new row is inflated only when convertView is null, and its ItemHolder
     * is stored in the view's tag. Later binds reuse that holder and only rebind the text and the
     * checked state.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = LayoutInflater.from(context).inflate(R.layout.common_dialog_item, null);
        AlertDialog2.ItemHolder holder = new AlertDialog2.ItemHolder();
        holder.textView = ((TextView) convertView.findViewById(R.id.desc));
        holder.checkBox = ((CheckBox) convertView.findViewById(R.id.checkbox));
        holder.radioButton = ((RadioButton) convertView.findViewById(R.id.radio));
        // At most one of the two controls is shown, and neither is shown when showChecks is false.
        // This visibility is set only at inflation, so recycled rows keep it.
        holder.checkBox.setVisibility((!singleChoice) && (showChecks) ? View.VISIBLE : View.GONE);
        holder.radioButton.setVisibility((singleChoice) && (showChecks) ? View.VISIBLE : View.GONE);
        convertView.setTag(holder);
      }
      final AlertDialog2.Item item = (AlertDialog2.Item) items.get(position);

      final AlertDialog2.ItemHolder holder = (AlertDialog2.ItemHolder) convertView.getTag();
      // The chosen row in a single-choice list gets its whole label in bold. For a three-character
      // label, the span covers 0 to 3.
      if ((showChecks) && (singleChoice) && (item.checked)) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(item.label);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        spannableStringBuilder.setSpan(boldSpan, 0, item.label.length(), 0);
        holder.textView.setText(spannableStringBuilder);
      } else {
        holder.textView.setText(item.label);
      }

      if (showChecks) {
        if (singleChoice) {
          // A new listener is attached on every bind so that it captures this row's position and
          // item. A recycled view would otherwise act on its previous row.
          holder.radioButton.setOnClickListener(null);
          holder.radioButton.setChecked(item.checked);
          holder.radioButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
              // A click on the already chosen radio button is ignored. Otherwise the choice moves
              // and itemListener is told the new position.
              if (!item.checked) {
                checkItem(position);
                if (itemListener != null) {
                  itemListener.onClick(AlertDialog2.this, position);
                }
              }
            }
          });
        } else {
          // The old listener is removed before setChecked so that restoring a recycled row's state
          // does not fire the previous row's listener.
          holder.checkBox.setOnCheckedChangeListener(null);
          holder.checkBox.setChecked(item.checked);
          holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton paramAnonymousCompoundButton, boolean paramAnonymousBoolean) {
            }
          });
        }
      }

      return convertView;
    }

    /**
     * Every row accepts taps, so onItemClick is reached for each position.
     */
    public boolean isEnabled(int position) {
      return true;
    }
  }

  private class ItemHolder {
    public CheckBox checkBox;
    public RadioButton radioButton;
    public TextView textView;

    private ItemHolder() {
    }
  }
}
