/*
 * Builds an AlertDialog whose rows each show an icon beside a text, from a list of items filled
 * through addItem before createMenu is called. The inner adapter reads that list for each row, and
 * the dialog's click listener indexes the same list by the tapped position. A row's position is
 * therefore the order in which its item was added. The listener set with setOnClickListener gets
 * the chosen item's action tag, not its position.
 */
package ixvalin.tmphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A dialog that lists the menu items with an icon each; choosing one hands its action tag to the
 * listener.
 */
public class IconContextMenu {

	/**
	 * Receives the actionTag that was given to addItem for the chosen row.
	 */
	public interface IconContextMenuOnClickListener {
		void onClick(int menuId);
	}

	private final Activity parentActivity;
	private final ArrayList<IconContextMenuItem> items = new ArrayList<IconContextMenuItem>();
	private IconContextMenuOnClickListener clickHandler;

	public IconContextMenu(Activity parent, int id) {
		this.parentActivity = parent;
	}

	/**
	 * Both resources are resolved here, so a bad id throws Resources.NotFoundException at this
	 * call rather than when the menu is shown.
	 */
	public void addItem(Resources res, int textResourceId, int imageResourceId, int actionTag) {
		items.add(new IconContextMenuItem(res.getString(textResourceId),
				res.getDrawable(imageResourceId), actionTag));
	}

	public void setOnClickListener(IconContextMenuOnClickListener listener) {
		clickHandler = listener;
	}

	public Dialog createMenu(String menuTitle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
		builder.setTitle(menuTitle);
		builder.setAdapter(new IconMenuAdapter(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (clickHandler != null) {
					// With no listener set, a tap only closes the dialog. For example, tapping the
					// third row sends the actionTag of the third item added, whatever number that
					// tag holds.
					clickHandler.onClick(items.get(which).actionTag);
				}
			}
		});
		return builder.create();
	}

	private static class IconContextMenuItem {
		final CharSequence text;
		final Drawable image;
		final int actionTag;

		IconContextMenuItem(CharSequence text, Drawable image, int actionTag) {
			this.text = text;
			this.image = image;
			this.actionTag = actionTag;
		}
	}

	private class IconMenuAdapter extends BaseAdapter {
		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			// The row id is the action tag, so two items that share a tag also share an id.
			return items.get(position).actionTag;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			IconContextMenuItem item = items.get(position);
			TextView textView = (TextView) LayoutInflater.from(parent.getContext()).inflate(
					android.R.layout.select_dialog_item, parent, false);
			textView.setText(item.text);
			textView.setCompoundDrawablePadding(15);
			// The icon goes on the left at its own size, 15 pixels from the text.
			textView.setCompoundDrawablesWithIntrinsicBounds(item.image, null, null, null);
			return textView;
		}
	}
}
