/*
 * Lists saved User cards, showing each one's user field as the card id and its pet field as the
 * card name, with a delete icon on every row. A tap on that icon does not change the list; it
 * posts a Message to the supplied Handler whose what is the row position, and the handler's owner
 * does the removal. Rows are recycled through a CardItemCache kept in the view tag.
 */
package com.quadatec.supervod.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.bean.User;

import java.util.ArrayList;
import java.util.List;

public class MultiCardListAdapter extends BaseAdapter {

	private Context context;
	private List<User> userList = null;
	/**
	 * Receives delete requests; sendMessage is called on it from the click listener, so it must
	 * not be null when a delete icon is tapped.
	 */
	private Handler handler;

	public MultiCardListAdapter(Context context, List<User> list,Handler handler) {
		this.context = context;
		this.userList = new ArrayList<User>();
		userList = list;
		this.handler=handler;
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CardItemCache holder;
		if (convertView == null) {
			LayoutInflater inflator = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflator.inflate(R.layout.login_multicard_list_item,
					parent, false);

			holder = new CardItemCache();

			holder.cardNameView = (TextView) convertView
					.findViewById(R.id.textv_cardName);
			holder.cardIdView = (TextView) convertView
					.findViewById(R.id.textv_cardId);
			holder.deleteView = (ImageView) convertView
					.findViewById(R.id.imgv_delete);

			convertView.setTag(holder);
		} else {
			holder = (CardItemCache) convertView.getTag();
		}

		User user = userList.get(position);
		// A null entry leaves the row's texts and listener as they were from any earlier bind.
		if (user != null) {
			holder.cardIdView.setText(user.user);
			holder.cardNameView.setText(user.pet);
			// The listener is replaced on every bind so that a recycled row reports its current
			// position, not the one it was first built for.
			holder.deleteView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message msgMessage=new Message();
					msgMessage.what=position;
					handler.sendMessage(msgMessage);
				}
			});
		}
		return convertView;
	}

	/**
	 * The class used for caching view data.
	 */
	private class CardItemCache {
		private TextView cardNameView;
		private TextView cardIdView;
		private ImageView deleteView;
	}

}
