/*
 * Builds an Android recipient field: each entered address becomes a row item inside a wrapping
 * line layout, followed by an edit box and an add button, with a suggestion list drawn over the
 * page. Typed text is split on separators into cards, and some addresses are checked through the
 * member lookup so that non-members get an error background. Suggestions come from a per-user file
 * on disk and then from CardModel's email cache, and the loaded list is written back to disk.
 * Cards can also be picked through a contact list process by a JSON message. Almost every change
 * to the shared CardList is followed by refreshInputView, which rebuilds all rows from it.
 */
package com.zentevio.mobile.wb2.coms.cardselector;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentevio.mobile.ZentevioConstants;
import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.contact.activity.local.ContactListActivity;
import com.zentevio.mobile.contact.domain.Card;
import com.zentevio.mobile.contact.domain.Card4Email;
import com.zentevio.mobile.contact.domain.Contact;
import com.zentevio.mobile.contact.model.CardModel;
import com.zentevio.mobile.contact.model.ContactModel;
import com.zentevio.mobile.library.component.AutoLineUtil;
import com.zentevio.mobile.platform.UserInfo;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobileapp.framework.BaseRunnalble;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class CardSelector {

	private static String getLogTag() {
		return "zentevio:" + CardSelector.class.getSimpleName();
	}

	/**
	 * Read once by init. root must be a FrameLayout that can host the suggestion overlay, and
	 * contentScroll must carry FrameLayout.LayoutParams, because the overlay code casts them.
	 * cardType is compared with "user" ignoring case throughout.
	 */
	public static class Options {
		public BaseLocalActivity activity;
		public ViewGroup appendTo;
		public FrameLayout root;
		public ViewGroup contentLayout;
		public View contentScroll;
		/**
		 * Applied through setCards only when non-empty.
		 */
		public List<SetCardInput> cards;
		public String label;
		public String cardType;
		public String title;
	}

	/**
	 * In "user" mode an entry is looked up only when cardId or userId is positive, and every other
	 * entry is dropped.
	 */
	public static class SetCardInput {
		public String name;
		public String email;
		public Long userId;
		public Long cardId;
	}

	private Options options = null;
	private ViewHolder vh = new ViewHolder();
	private BaseLocalActivity activity = null;
	/**
	 * Shared list behind every row. Typing, suggestion taps, the contact picker, deletion and
	 * member lookups all change it.
	 */
	private CardList cards = null;
	/**
	 * Stays null or empty until a load finishes, and filterAutoComplete does nothing until then.
	 */
	private List<SelectorCard> autoCompleteSource = null;
	/**
	 * Set when suggestions are drawn and cleared by hideAutoList. consumeBackBtn checks it to
	 * close the list first.
	 */
	private boolean showingAutoList = false;

	// for auto list
	private int appendToTop2ContentLayout;
	/**
	 * Both offsets are measured on the first shown suggestion list and then kept. Zero means not
	 * yet measured.
	 */
	private int appendToTop2Root;

	public CardSelector(Options options) {
		this.init(options);
	}

	/**
	 * Inflates the selector into appendTo and reuses a suggestion overlay already present in root,
	 * so a second selector in the same root finds the first one's overlay. It then draws the empty
	 * rows, applies the initial cards and starts loading suggestions.
	 */
	private void init(Options options) {
		this.options = options;
		this.cards = new CardList();
		this.activity = options.activity;

		this.vh.root = options.root;
		this.vh.appendTo = options.appendTo;
		this.vh.contentLayout = options.contentLayout;
		this.vh.contentScroll = options.contentScroll;

		this.vh.cardSelectorVg = (ViewGroup) LayoutInflater.from(this.activity).inflate(
				R.layout.l_wb_card_selector, vh.appendTo, false);
		vh.appendTo.addView(vh.cardSelectorVg);

		vh.autoListVg = (FrameLayout) vh.root.findViewById(R.id.wbCardSelectorAutoListVg);
		if (vh.autoListVg == null) {
			vh.autoListVg = (FrameLayout) LayoutInflater.from(this.activity).inflate(
					R.layout.l_wb_card_selector_address_list, vh.root, false);
			vh.root.addView(vh.autoListVg);
		}
		vh.autoListScroll = (ScrollView) vh.autoListVg.findViewById(R.id.wbCardSelectorAutoListVgScroll);
		vh.autoListItemsVg = (LinearLayout) vh.autoListVg.findViewById(R.id.wbCardSelectorAutoListVgItemsCt);

		vh.linesVg = (LinearLayout) vh.cardSelectorVg.findViewById(R.id.wbCardSelectoLinesVg);
		vh.itemOper = (ViewGroup) vh.cardSelectorVg.findViewById(R.id.wbCardSelectorOper);

		vh.appendTo.setBackgroundResource(R.drawable.ui_list_divider);
		this.refreshInputView(false, false);

		if (options.cards != null && options.cards.size() > 0) {
			this.setCards(options.cards, null);
		}

		this.initAutoCompleteData();

	}

	/** 隠す */
	private void hideOper(boolean focus) {
		// Clears the current-operation mark on every card, so no row keeps the pressed background.
		this.cards.clearAllOper();
		vh.itemOper.setVisibility(View.GONE);
		this.refreshInputView(focus, false);
	}

	/** 表示 */
	private void showOper(final SelectorCard card) {
		cards.clearAllOper();
		card.setCrrentOper(true);
		vh.itemOper.setVisibility(View.VISIBLE);
		// Listeners are rebound on each show so they capture the card just tapped. Delete removes
		// that card by its email, the same key used by cards.get here.
		vh.itemOper.findViewById(R.id.wbCardSelectorDel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cards.remove(card.getEmail());
				hideOper(false);
			}
		});
		vh.itemOper.findViewById(R.id.wbCardSelectorCancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideOper(false);
			}
		});
		// Redraws so the tapped card shows the pressed background.
		this.refreshInputView(false, false);
	}

	/** アドレスアイテムを更新 */
	private void refreshInputViewItem(final SelectorCard card, TextView tv) {
		if (card == null) {
			return;
		}
		String name = card.getName();
		String email = card.getEmail();
		// A card with a blank email leaves the inflated row untouched: no text, no tag and no
		// click listener.
		if (StringUtils.isBlank(email)) {
			return;
		}
		boolean isEmail = card.isEmail();
		boolean invalid = false;
		// In "user" mode every non-member is marked invalid; otherwise only non-email input or
		// zentevio-domain addresses can be.
		if (StringUtils.equalsIgnoreCase(options.cardType, "user") && card.isNotZentevioMember()) {
			invalid = true;
		} else if ((!isEmail || this.isZentevioDomain(email)) && card.isNotZentevioMember()) {
			invalid = true;
		}

		tv.setTag(R.id.wbCardSelectorTagCard, card);
		if (StringUtils.isNotBlank(name)) {
			tv.setText(name);
		} else {
			tv.setText(email);
		}
		// The pressed state wins over the error state, so the selected card is always drawn
		// pressed.
		if (card.isCrrentOper()) {
			tv.setBackgroundResource(R.drawable.wb_ico_addr_pressed);
		} else {
			if (invalid) {
				tv.setBackgroundResource(R.drawable.wb_ico_addr_error);
			} else {
				tv.setBackgroundResource(R.drawable.wb_ico_addr_normal);
			}
		}
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showOper(card);
			}
		});
	}

	private final TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString();
			// Empty text, as after setText(""), only resets the background.
			if (text.length() > 0) {
				char last = text.charAt(text.length() - 1);
				// Text ending in a separator or a line break commits the whole field as cards. Any
				// other non-blank text filters the suggestions by its trimmed value.
				if (last == 0x2c || last == 0x3b || last == '\n' || last == '\r') {
					inputToCard(false, null);
				} else {
					if (StringUtils.isNotBlank(text)) {
						filterAutoComplete(StringUtils.trimToEmpty(text));
					}
				}
			}
			// Typing clears the error background set by addErrorClass.
			vh.appendTo.setBackgroundResource(R.drawable.ui_list_divider);
		}
	};

	private final View.OnKeyListener textOnKey = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Delete on an empty field removes the last card. The key is consumed only when a card
			// was removed; otherwise the delete proceeds normally.
			if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP) {
				String text = ((EditText) v).getText().toString();
				if (StringUtils.isBlank(text)) {
					SelectorCard last = cards.removeLast();
					if (last != null) {
						refreshInputView(true, false);
						// Closes any open delete/cancel panel and refreshes again, this time with
						// focus.
						hideOper(true);
						return true;
					}
				}
			}
			return false;
		};

	};

	private void refreshEdit(boolean focus) {
		// Removing before adding keeps a single watcher even when the same EditText is refreshed
		// twice. The following setText("") reaches the watcher as empty text.
		vh.edit.removeTextChangedListener(textWatcher);
		vh.edit.addTextChangedListener(textWatcher);
		vh.edit.setText("");
		vh.edit.setOnKeyListener(textOnKey);
		vh.edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME Next commits the text the same way a separator does. Returning false lets
				// the default action continue.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					inputToCard(false, null);
				}
				return false;
			}
		});
		vh.edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vh.appendTo.setBackgroundResource(R.drawable.ui_list_divider);
			}
		});
		if (focus) {
			// Focus is requested in a post, so it runs after the newly inflated edit box is
			// attached.
			vh.edit.post(new BaseRunnalble() {

				@Override
				public void doRun() {
					vh.edit.requestFocus();
				}
			});
		}
	}

	/**
	 * Case-insensitive substring test of target inside src, both trimmed, with null counting as
	 * empty. An empty target therefore matches anything. Example: target "Li" and src "Alice" give
	 * true.
	 */
	private boolean matched(String target, String src) {
		target = StringUtils.trimToEmpty(target).toLowerCase();
		src = StringUtils.trimToEmpty(src).toLowerCase();
		return src.indexOf(target) >= 0;
	}

	/**
	 * Removes the negative top margin that filterAutoComplete gave the content scroll, and scrolls
	 * it back to the top.
	 */
	private void hideAutoList() {
		vh.autoListVg.setVisibility(View.GONE);
		FrameLayout.LayoutParams contentScrollLp = (FrameLayout.LayoutParams) vh.contentScroll.getLayoutParams();
		contentScrollLp.topMargin = 0;
		vh.contentScroll.setLayoutParams(contentScrollLp);
		vh.contentScroll.scrollTo(0, 0);
		this.showingAutoList = false;
	}

	/**
	 * Adds up getTop along the parent chain. target must be a descendant of parent, and every
	 * ancestor in between must be a ViewGroup. Example: target at top 40 inside a row at top 100
	 * of parent gives 140.
	 */
	private int getReleativeTop(View target, ViewGroup parent) {
		int ret = 0;
		while (target != parent) {
			ret += target.getTop();
			target = (ViewGroup) target.getParent();
		}
		return ret;
	}

	/**
	 * Runs only while no suggestions are loaded. When CardModel's email cache is ready it goes
	 * straight to the cache. Otherwise it first reads the per-user disk copy for a quick list,
	 * then loads from the model. Only the model result is saved, and it overwrites the file.
	 */
	private void initAutoCompleteData() {
		if (autoCompleteSource == null || autoCompleteSource.size() < 1) {
			final boolean isUser = StringUtils.equalsIgnoreCase(options.cardType, "user");
			final AsyncTaskPostExe<List<Card4Email>> cb = new AsyncTaskPostExe<List<Card4Email>>() {

				@Override
				protected void onPostExecute(List<Card4Email> t) {
					try {
						autoCompleteSource = CardSelectorUtil.convertCardFormatForAutoComplete(t, isUser);
						Log.i(getLogTag(), "set ot autoCompleteSource");
						saveAutoCompleteSourceFromDisk(activity, activity.gapiGetLoginCtx().getUid(), t);
					} catch (Throwable e) {
						Log.e(getLogTag(), "", e);
					}
				}
			};

			if (CardModel.getInstance().isGetEmailsCached()) {
				loadAutoCompleteSource(cb);
			} else {
				final long start = System.currentTimeMillis();
				loadAutoCompleteSourceFromDisk(activity, activity.gapiGetLoginCtx().getUid(),
						new AsyncTaskPostExe<List<Card4Email>>() {

							@Override
							protected void onPostExecute(List<Card4Email> t) {
								try {
									autoCompleteSource = CardSelectorUtil.convertCardFormatForAutoComplete(t, isUser);
									long end = System.currentTimeMillis();
									Log.i(getLogTag(), "autoCompleteSource from disk:" + (end - start) + "|");
								} catch (Throwable e) {
									Log.e(getLogTag(), "", e);
								}
								// Runs even when the disk read yielded nothing, so the model load
								// always follows.
								loadAutoCompleteSource(cb);
							}
						});
			}
		}
	}

	/**
	 * Rebuilds the suggestion rows from scratch on each call. Matches are ordered by name, then
	 * getPinyin, then email match, and each card lands in the first group it matches.
	 */
	private void filterAutoComplete(String term) {
		if (autoCompleteSource == null || autoCompleteSource.size() < 1) {
			return;
		}
		vh.autoListItemsVg.removeAllViews();
		String s = StringUtils.trimToEmpty(term);
		if (s.length() < 1) {
			this.hideAutoList();
		} else {
			// a leading quote restricts matching to names only
			boolean justName = false;
			// Example: the input "\"wang" searches only names for "wang". A lone quote leaves an
			// empty term, which every name contains.
			int index = s.indexOf("\"");
			if (index == 0) {
				justName = true;
				s = s.substring(1, s.length());
			}

			List<SelectorCard> nameArray = new ArrayList<SelectorCard>();
			List<SelectorCard> pinyinArray = new ArrayList<SelectorCard>();
			List<SelectorCard> emailArray = new ArrayList<SelectorCard>();

			if (autoCompleteSource != null) {
				for (SelectorCard sc : autoCompleteSource) {
					if (justName) {
						if (matched(s, sc.getName())) {
							nameArray.add(sc);
						}
					} else {
						if (matched(s, sc.getName())) {
							nameArray.add(sc);
						} else if (matched(s, sc.getPinyin())) {
							pinyinArray.add(sc);
						} else if (matched(s, sc.getEmailmatch())) {
							emailArray.add(sc);
						}
					}
				}
			}

			// contains keeps only the first of equal cards and preserves the group order.
			List<SelectorCard> matchResult = new ArrayList<SelectorCard>();
			for (SelectorCard tmp : nameArray) {
				if (!matchResult.contains(tmp)) {
					matchResult.add(tmp);
				}
			}
			for (SelectorCard tmp : pinyinArray) {
				if (!matchResult.contains(tmp)) {
					matchResult.add(tmp);
				}
			}
			for (SelectorCard tmp : emailArray) {
				if (!matchResult.contains(tmp)) {
					matchResult.add(tmp);
				}
			}

			if (matchResult.size() == 0) {
				this.hideAutoList();
			} else {
				this.showingAutoList = true;

				for (SelectorCard tmp : matchResult) {
					ViewGroup item = (ViewGroup) LayoutInflater.from(activity).inflate(
							R.layout.l_wb_card_selector_addr_list_item, vh.autoListItemsVg, false);
					((TextView) item.findViewById(R.id.wbCardSelectorAutoListItemName)).setText(tmp.getName());
					((TextView) item.findViewById(R.id.wbCardSelectorAutoListItemEmail)).setText(tmp.getEmail());
					item.setTag(R.id.wbCardSelectorTagCard, tmp);

					ItemGestureImpl gesture = new ItemGestureImpl(item);
					final GestureDetectorCompat detector = new GestureDetectorCompat(activity, gesture);
					item.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Returning true on down keeps the following move and up events on
							// this item, so the detector can report a single tap.
							boolean ret = detector.onTouchEvent(event);
							if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
								Log.i(getLogTag(), "text:Gesture--- item rec down, while gesture ret is " + ret);
								ret = true;
							}
							return ret;
						}
					});
					vh.autoListItemsVg.addView(item);
				}

				// Touches on the overlay outside the items close the list on release. Down is
				// consumed so that the up event arrives here.
				View.OnTouchListener onTouch4hide = new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						final boolean need2consume;
						int action = MotionEventCompat.getActionMasked(event);
						if (action == MotionEvent.ACTION_UP) {
							Log.i(getLogTag(), "Gesture--- :onDown|" + v.getClass().getSimpleName());
							hideAutoList();
							need2consume = true;
						} else if (action == MotionEvent.ACTION_DOWN) {
							need2consume = true;
						} else {
							need2consume = false;
						}
						return need2consume;
					}
				};
				vh.autoListVg.setOnTouchListener(onTouch4hide);

				AutoListScrollGestureImpl gesture = new AutoListScrollGestureImpl(vh.autoListScroll);
				final GestureDetectorCompat detector = new GestureDetectorCompat(activity, gesture);
				vh.autoListScroll.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return detector.onTouchEvent(event);
					}
				});

				vh.autoListVg.setVisibility(View.VISIBLE);
				vh.autoListScroll.scrollTo(0, 0);
				// Margins are set after layout, so appendTo has its measured height. The content
				// scroll is pulled up by appendTo's offset and the list starts just below the
				// field. Example: offsets of 300 to root and 250 to content with height 48 give a
				// content margin of -250 and a list margin of 98.
				vh.autoListScroll.post(new BaseRunnalble() {

					@Override
					public void doRun() {
						if (appendToTop2ContentLayout == 0) {
							appendToTop2ContentLayout = getReleativeTop(vh.appendTo, vh.contentLayout);
						}
						if (appendToTop2Root == 0) {
							appendToTop2Root = getReleativeTop(vh.appendTo, vh.root);
						}
						FrameLayout.LayoutParams contentScrollLp = (FrameLayout.LayoutParams) vh.contentScroll
								.getLayoutParams();
						contentScrollLp.topMargin = -1 * appendToTop2ContentLayout;
						vh.contentScroll.setLayoutParams(contentScrollLp);

						FrameLayout.LayoutParams autoListScrollLp = (FrameLayout.LayoutParams) vh.autoListScroll
								.getLayoutParams();
						autoListScrollLp.topMargin = appendToTop2Root - appendToTop2ContentLayout
								+ vh.appendTo.getHeight();
						vh.autoListScroll.setLayoutParams(autoListScrollLp);
					}
				});

			}
		}
	}

	/** Rebuilds the rows: title, one item per card, then the edit field. A ticket drops stale refreshes. */
	private void refreshInputView(boolean focus, boolean change) {
		// With 3 cards itemsCount is 5: index 0 is the title, 1 to 3 are cards at itemIdx - 1, and
		// 4 is the edit box.
		final int itemsCount = cards.size() + 2;
		final Object ticket = new Object();
		vh.linesVg.setTag(R.id.wbCardSelectorTagTicket, ticket);
		AutoLineUtil.refresh(activity, vh.linesVg, R.layout.l_wb_card_selecter_row, itemsCount,
				new AutoLineUtil.AutoLineInfoProveder() {

					@Override
					public View getItemView(int itemIdx, ViewGroup parent) {
						TextView tv;
						// Only the newest call's ticket is on linesVg, so an older refresh still
						// building rows gets null for each of its items.
						if (ticket != vh.linesVg.getTag(R.id.wbCardSelectorTagTicket)) {
							tv = null;
						} else {
							if (itemIdx == 0) {
								tv = (TextView) LayoutInflater.from(activity).inflate(
										R.layout.l_wb_card_selecter_row_title, parent, false);
								tv.setText(options.label);
							} else if (itemIdx == itemsCount - 1) {
								// Every refresh replaces vh.edit with a new EditText, so
								// refreshEdit must rebind the listeners on it.
								vh.edit = (EditText) LayoutInflater.from(activity).inflate(
										R.layout.l_wb_card_selecter_row_edit, parent, false);
								refreshEdit(focus);
								tv = vh.edit;
							} else {
								tv = (TextView) LayoutInflater.from(activity).inflate(
										R.layout.l_wb_card_selecter_row_item, parent, false);

								refreshInputViewItem(cards.get(itemIdx - 1), tv);
							}
						}
						return tv;
					}

					@Override
					public void finish() {
						// Runs after the rows are built, when vh.edit is the box made by this
						// refresh's last item. The add button goes into the same row, right after
						// it.
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vh.edit.getLayoutParams();
						lp.weight = -1;
						lp.weight = 1;

						LinearLayout parent = (LinearLayout) vh.edit.getParent();
						vh.addBtn = (ImageButton) LayoutInflater.from(activity).inflate(
								R.layout.l_wb_card_selecter_row_addbtn, parent, false);
						vh.addBtn.setOnClickListener(cardSelectorListenter);
						parent.addView(vh.addBtn);

						if (parent.getChildAt(0) == vh.edit) {
							// An edit box that starts a row gets 9dp of left padding, converted
							// with density: 18px at density 2.
							vh.edit.setPadding((int) (9 * activity.getResources().getDisplayMetrics().density), 0, 0, 0);
						}
					}
				});
	}

	/**
	 * notice : this method clears the previous cards
	 * 
	 * @param callback */
	public void setCards(List<SetCardInput> newCards, final AsyncTaskPostExe<Void> callback) {
		// With null input the list is only emptied. Neither a refresh nor the callback runs.
		cards.clear();
		if (newCards != null) {
			if (StringUtils.equalsIgnoreCase(options.cardType, "user")) {
				List<Long> cardIds = new ArrayList<Long>();
				List<Long> userIds = new ArrayList<Long>();
				List<String> emails = new ArrayList<String>();
				for (SetCardInput _card : newCards) {
					// The three lists stay index-aligned. An entry counts if either id is
					// positive, so a null id can be added alongside a valid one.
					if ((_card.cardId != null && _card.cardId > 0) || (_card.userId != null && _card.userId > 0)) {
						cardIds.add(_card.cardId);
						userIds.add(_card.userId);
						emails.add(_card.email);
					}
				}

				// Rows and the callback wait for the cached contact lookup, and null contacts are
				// skipped.
				ContactModel.getInstance().getContactsCache(cardIds, userIds, emails,
						new AsyncTaskPostExe<List<Contact>>() {

							@Override
							protected void onPostExecute(List<Contact> contacts) {
								if (contacts != null) {
									for (Contact contact : contacts) {
										if (contact != null) {
											SelectorCard selectorCard = new SelectorCard(contact, options.cardType);
											cards.add(selectorCard);
										}
									}
								}

								refreshInputView(false, false);
								if (callback != null) {
									callback.runExecute(null);
								}
							}
						});

			} else {
				for (SetCardInput c : newCards) {
					this.cards.add(new SelectorCard(c));
				}
				refreshInputView(false, false);
				if (callback != null) {
					callback.runExecute(null);
				}
			}
		}

	}

	/**
	 * Opens the contact list in select mode for this cardType, registering the "select" handler
	 * before the message is sent. Picked cards are appended to the existing ones without clearing
	 * them.
	 */
	final private View.OnClickListener cardSelectorListenter = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			JSONObject messageBody = new JSONObject();
			try {
				messageBody.put("mode", "select");
				messageBody.put("cardType", options.cardType);
				if (options.title != null && options.title.length() > 0) {
					messageBody.put("title", options.title);
				}
			} catch (Exception e) {

			}
			activity.gapiSetFuncToJson(messageBody, "select", new IGcontext.JsonFunc() {

				@Override
				public void exe(JSONObject data) {

					JSONArray cardListJ = data.optJSONArray("cardList");
					List<Card> cardList = new ArrayList<Card>();
					if (cardListJ != null) {
						TypeToken<List<Card>> typeToken = new TypeToken<List<Card>>() {
						};
						// The reply's cardList is parsed with Gson into Card objects. A missing
						// array leaves the list empty.
						cardList = MobileJsonUtil.getGson().fromJson(cardListJ.toString(), typeToken.getType());
					}

					for (Card c : cardList) {
						SelectorCard selectorCard = new SelectorCard(c);
						cards.add(selectorCard);
					}
					refreshInputView(false, false);
				}
			});

			activity.gapiSendMsgToProc(new IGcontext.ProcParam(ContactListActivity.class.getName(), null, messageBody,
					null, null));
		}
	};

	/**
	 * The field is cleared at once. Blank text runs the callback immediately.
	 */
	private void inputToCard(boolean focus, final AsyncTaskPostExe<Void> asyncTaskPostExe) {
		String curInp = vh.edit.getText().toString();
		vh.edit.setText("");
		if (StringUtils.isBlank(curInp)) {
			if (asyncTaskPostExe != null) {
				asyncTaskPostExe.runExecute(null);
			}
			return;
		}
		final String[] emailArray = StringUtils.trimToEmpty(curInp).replaceAll("(^[;,])|([;,]$)", "").split("[;,]");
		// A worker thread waits on the latch while the parsing and the card changes run on the UI
		// thread through root's queue.
		new Thread(new BaseRunnalble() {

			@Override
			public void doRun() {

				// The latch holds one count per split item, and every item must count down exactly
				// once: directly when skipped, or inside searchMatchZentevioMember on each of its
				// paths.
				final CountDownLatch latch = new CountDownLatch(emailArray.length);
				// Cards and rows are touched on the UI thread; only the wait stays here.
				vh.root.post(new BaseRunnalble() {

					@Override
					public void doRun() {
				for (int i = 0; i < emailArray.length; i++) {

					String emailItem = emailArray[i];
					String value = CardSelectorUtil.textFilter(emailItem);
					String name = CardSelectorUtil.getName(value);
					String email = CardSelectorUtil.getEmail(value);

					// 存在するItemは更新しない
					SelectorCard existsCard = cards.get(email);
					// Blank emails and emails already in the list count down at once. New cards
					// are added and then checked.
					if (StringUtils.isNotBlank(email) && existsCard == null) {
						SelectorCard card = new SelectorCard(name, email);
						cards.add(card);
						searchMatchZentevioMember(card, latch);
						refreshInputView(false, false);
					} else {
						latch.countDown();
					}
				}
					}
				});
				
				try {
					// Once every item has counted down, or on an interrupt, a final refresh is
					// posted and the callback is called from this worker thread.
					latch.await();
				} catch (InterruptedException e) {
					Log.e(getLogTag(), "", e);
				} finally {
					Log.w(getLogTag(), "latch to 0");
					vh.root.post(new BaseRunnalble() {

						@Override
						public void doRun() {
							refreshInputView(false, false);
						}
					});
					if (asyncTaskPostExe != null) {
						asyncTaskPostExe.runExecute(null);
					}
				}
			}
		}).start();
	}

	/**
	 * Compares the value returned by getDomain with the fixed domain, ignoring case.
	 */
	private boolean isZentevioDomain(String email) {
		String domain = CardSelectorUtil.getDomain(email);
		return StringUtils.equalsIgnoreCase(domain.toLowerCase(), "zentevio.com");
	}

	/** gleasyドメイン or user選択する場合、member check <br/>
	 * ・gleasy会員にinputEmailと対応するuserId存在<br/>
	 * ・同インプミアドレスの他のaccount存在しないか <br/>
	 * Error表示 */
	private void searchMatchZentevioMember(final SelectorCard card, final CountDownLatch latch) {

		// A card with a positive userId needs no lookup. Other cards are looked up when the text
		// is not an email, is in the checked domain, or cardType is "user". Every remaining email
		// counts down unchecked.
		final String email = card.getEmail();

		final boolean isEmail = CardSelectorUtil.isEmail(email);

		if (card.getUserId() != null && card.getUserId() > 0) {
			latch.countDown();
		} else if (!isEmail || (isZentevioDomain(email)) || StringUtils.equalsIgnoreCase(options.cardType, "user")) {
			ContactModel.getInstance().getUserInfoByIdentifier(email, new HcAsyncTaskPostExe<Map<String, UserInfo>>() {

				@Override
				protected void ok(Map<String, UserInfo> data) {
					boolean valid = false;
					UserInfo userInfo = data.get("userInfo");
					// In "user" mode any found user is enough; otherwise the user must also have a
					// zentevio email.
					if (userInfo != null
							&& (StringUtils.equalsIgnoreCase("user", options.cardType) || StringUtils
									.isNotBlank(userInfo.getZentevioEmail()))) {
						valid = true;
					}
					if (valid) {
						// On success the typed card, found by its typed email, is replaced by a
						// card built from the user info.
						SelectorCard o = new SelectorCard(userInfo);

						if (StringUtils.isNotBlank(userInfo.getZentevioEmail())) {
							String em = userInfo.getZentevioEmail();
							SelectorCard existsCard = cards.get(em);
							// If the resolved zentevio email is already in the list under a
							// different address, the typed card is dropped so the same member is
							// not listed twice.
							if (existsCard != null && !StringUtils.equalsIgnoreCase(email, em)) {
								// Card exists yet
								cards.remove(email);
								latch.countDown();
								return;
							}
						}

						if (StringUtils.isBlank(card.getName())) {
							card.setName(userInfo.getName());
						}
						cards.remove(email);
						cards.add(o);
					} else {
						// When no qualifying user is found, the typed card is flagged as a
						// non-member, which refreshInputViewItem draws as an error.
						SelectorCard c = cards.get(email);
						if (c != null) {
							c.setNotZentevioMember(true);
						}
					}
					latch.countDown();
				}

				@Override
				protected void ohterErr(int httpCode, Exception e) {
					// Request and status failures also flag the card, so an address whose check
					// fails is shown as invalid.
					SelectorCard c = cards.get(email);
					if (c != null) {
						c.setNotZentevioMember(true);
					}
					latch.countDown();
				}

				@Override
				protected void statusCodeErr(ZentevioRestapiRes<Map<String, UserInfo>> ret) {
					SelectorCard c = cards.get(email);
					if (c != null) {
						c.setNotZentevioMember(true);
					}
					latch.countDown();
				}

			});

		} else {
			latch.countDown();
		}
	}

	/**
	 * Pending text is committed first, so the callback also sees the cards from it, including
	 * lookup results.
	 */
	public void getCards(final AsyncTaskPostExe<List<SelectorCard>> asyncTaskPostExe) {
		String curInp = vh.edit.getText().toString();
		if (StringUtils.isNotBlank(curInp)) {
			inputToCard(false, new AsyncTaskPostExe<Void>() {

				@Override
				protected void onPostExecute(Void t) {
					if (asyncTaskPostExe != null) {
						asyncTaskPostExe.runExecute(cards.getAll());
					}
				}
			});
		} else {
			if (asyncTaskPostExe != null) {
				asyncTaskPostExe.runExecute(this.cards.getAll());
			}
		}
	}

	/**
	 * Returns the current cards only; text still in the edit box is not included.
	 */
	public List<SelectorCard> getCards() {
		return this.cards.getAll();
	}

	public void hide() {
		this.vh.appendTo.setVisibility(View.GONE);
	}

	public void show() {
		this.vh.appendTo.setVisibility(View.VISIBLE);
		// Rebuilds the rows with focus, so the edit box is focused when shown.
		this.refreshInputView(true, false);
	}

	/**
	 * Back closes the suggestion list first, then the delete/cancel panel. It returns false when
	 * neither is open.
	 */
	public boolean consumeBackBtn() {
		boolean consume = false;
		if (showingAutoList) {
			hideAutoList();
			consume = true;
		} else if (vh.itemOper.getVisibility() == View.VISIBLE) {
			hideOper(false);
			consume = true;
		}
		return consume;
	}

	public void addErrorClass() {
		// Typing or tapping the edit box clears this again.
		this.vh.appendTo.setBackgroundResource(R.drawable.wb_input_error);
	}

	/**
	 * Only ok is overridden here, so the callback runs when the model load succeeds, with the
	 * "cards" entry of the result.
	 */
	public static void loadAutoCompleteSource(final AsyncTaskPostExe<List<Card4Email>> asyncTaskPostExe) {
		CardModel.getInstance().getEmailsCache(new HcAsyncTaskPostExe<Map<String, List<Card4Email>>>() {

			@Override
			protected void ok(Map<String, List<Card4Email>> data) {
				asyncTaskPostExe.runExecute(data.get("cards"));
			}
		});
	}

	public static void loadAutoCompleteSourceFromDisk(final Context context, final Long uid,
			final AsyncTaskPostExe<List<Card4Email>> asyncTaskPostExe) {
		// Reads on the shared thread pool. A missing or unreadable file, as on first use, is
		// logged at info and yields null. The callback always runs, with the list or with null.
		HcFactory.getGlobalHc().THREADPOOL_EXECUTOR.execute(new BaseRunnalble() {

			@Override
			public void doRun() {
				List<Card4Email> ret = null;
				FileInputStream card4EmailListFile = null;
				try {
					card4EmailListFile = context.openFileInput(ZentevioConstants.LocalFiles
							.getCard4EmailListFile(uid));
					ObjectInputStream in = new ObjectInputStream(card4EmailListFile);
					ret = (List<Card4Email>) in.readObject();

				} catch (Exception e) {
					Log.i(getLogTag(), "normal exception", e);
				} finally {
					// Closing the file stream in finally releases the file; the object stream
					// wrapped around it is not closed separately.
					if (card4EmailListFile != null) {
						try {
							card4EmailListFile.close();
						} catch (IOException e) {
							Log.e(getLogTag(), "", e);
						}
					}
				}
				if (asyncTaskPostExe != null) {
					asyncTaskPostExe.runExecute(ret);
				}
			}
		});
	}

	/**
	 * A null list writes nothing. Otherwise the whole list replaces the per-user file, opened in
	 * private mode, and failures are only logged.
	 */
	public static void saveAutoCompleteSourceFromDisk(final Context context, final Long uid,
			final List<Card4Email> tosave) {
		HcFactory.getGlobalHc().THREADPOOL_EXECUTOR.execute(new BaseRunnalble() {

			@Override
			public void doRun() {
				if (tosave != null) {
					try {
						FileOutputStream card4EmailListFile = context.openFileOutput(
								ZentevioConstants.LocalFiles.getCard4EmailListFile(uid), Context.MODE_PRIVATE);
						ObjectOutputStream o = new ObjectOutputStream(card4EmailListFile);
						o.writeObject(tosave);
						card4EmailListFile.flush();
						card4EmailListFile.close();
						Log.i(getLogTag(), "autoCompleteSource save to disk");
					} catch (Exception e) {
						Log.e(getLogTag(), e.getMessage(), e);
					}
				}

			}
		});
	}

	/**
	 * Views shared by all methods. edit and addBtn are replaced on every row rebuild.
	 */
	static class ViewHolder {
		FrameLayout root = null;
		ViewGroup appendTo = null;
		ViewGroup contentLayout = null;
		View contentScroll = null;
		ViewGroup cardSelectorVg = null;
		LinearLayout linesVg = null;
		ViewGroup itemOper = null;

		FrameLayout autoListVg = null;
		ScrollView autoListScroll = null;
		LinearLayout autoListItemsVg = null;

		EditText edit = null;
		ImageButton addBtn = null;
	}

	/**
	 * Handles gestures on one suggestion row, reading its card from the row's tag.
	 */
	class ItemGestureImpl implements GestureDetector.OnGestureListener {

		private View v = null;

		public ItemGestureImpl(View v) {
			this.v = v;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			Log.i(getLogTag(), "Gesture--- ItemGestureImpl:onDown");
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			SelectorCard c = (SelectorCard) v.getTag(R.id.wbCardSelectorTagCard);
			if (!cards.add(c)) {
				refreshInputView(true, false);
			}
			// After the tap the edit box is reset with focus and the list is closed.
			refreshEdit(true);
			hideAutoList();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

	}

	/**
	 * Gesture handler for the suggestion scroll. A single tap closes the list and returns false.
	 */
	class AutoListScrollGestureImpl implements GestureDetector.OnGestureListener {

		public AutoListScrollGestureImpl(View v) {
		}

		@Override
		public boolean onDown(MotionEvent e) {
			Log.i(getLogTag(), "Gesture--- ScrollGestureImpl:onDown");
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			hideAutoList();
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}
	}

}
