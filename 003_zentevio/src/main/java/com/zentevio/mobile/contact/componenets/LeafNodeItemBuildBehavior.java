/*
 * Fills a contact-tree row for a card or staff node: it shows the avatar, name and position, and
 * tapping the row opens CardInfoActivity for the card's user id. Rows are recycled, so each avatar
 * load tags the row with a fresh token and drops a late result whose token no longer matches.
 */
package com.zentevio.mobile.contact.componenets;

import android.view.View;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.contact.activity.local.CardInfoActivity;
import com.zentevio.mobile.contact.domain.Card;
import com.zentevio.mobile.contact.domain.Contact;
import com.zentevio.mobile.contact.model.ContactModel;
import com.zentevio.mobile.contact.tree.TreeNode;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobileapp.framework.IGcontext;

import org.json.JSONObject;

public class LeafNodeItemBuildBehavior extends TreeNodeItemBuildBehavior {

	public LeafNodeItemBuildBehavior(final View itemView, final TreeNode node, final ContactTreeFrag contactTreeFrag) {
		super(itemView, node, contactTreeFrag);
	}

	@Override
	protected void buildAvatar() {
		this.holder.avatar.setVisibility(View.VISIBLE);

		// Both CARD and STAFF nodes reach this class, so the node's core must be a Card in either
		// case.
		Card card = (Card) this.node.getCore();

		if (card.getAvatarSmall() != null) {

			// A new token is set here too, so a cache lookup still pending from this row's
			// previous binding fails its token check.
			this.itemView.setTag(R.id.contactTreeItemToken, new Object());
			contactTreeFrag.parentContainer.getLocalActivity().gapiSetThumbnail(card.getAvatarBig(), this.holder.avatar);

		} else {

			Object token = new Object();
			this.itemView.setTag(R.id.contactTreeItemToken, token);

			final View finalItemView = this.itemView;
			final ContactItemViewHolder finalViewHolder = this.holder;
			ContactModel.getInstance().getContactCache(null, card.getUserId(), null, new AsyncTaskPostExe<Contact>(token) {

				@Override
				protected void onPostExecute(Contact t, Object token) {
					// The comparison is by identity: if the row was rebound in the meantime, its
					// tag holds another token and the result is dropped. A null contact is also
					// ignored.
					if (finalItemView.getTag(R.id.contactTreeItemToken) == token) {
						if (t != null) {
							contactTreeFrag.parentContainer.getLocalActivity().gapiSetThumbnail(t.getAvatarBig(), finalViewHolder.avatar);
						}
					}
				}
			});

		}
	}

	@Override
	protected void buildName() {
		this.holder.name.setVisibility(View.VISIBLE);
		this.holder.name.setText(node.getText());
	}

	@Override
	protected void buildPosition() {
		this.holder.position.setVisibility(View.VISIBLE);
		Card card = (Card) this.node.getCore();
		this.holder.position.setText(card.getPosition());
	}

	@Override
	protected void buildOnClickListenerOnItemView() {
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					JSONObject messageBody = new JSONObject();
					messageBody.put("userId", ((Card) node.getCore()).getUserId());
					IGcontext.ProcParam p = new IGcontext.ProcParam(CardInfoActivity.class.getName(), "", messageBody, null, null);
					BaseLocalActivity cla = (BaseLocalActivity) contactTreeFrag.getActivity();
					cla.gapiSendMsgToProc(p);
				} catch (Exception e) {
				}

			}
		});
	}
}
