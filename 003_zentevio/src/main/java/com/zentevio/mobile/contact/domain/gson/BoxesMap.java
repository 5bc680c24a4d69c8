/*
 * Holds boxes grouped by card id and reshapes them: getMapByBoxId merges the groups into one map
 * keyed by box id and records on each Box which card ids it belongs to, and getBoxes returns those
 * merged boxes as a list.
 */
package com.zentevio.mobile.contact.domain.gson;

import com.zentevio.mobile.contact.domain.Box;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoxesMap implements Serializable {
	private static final long serialVersionUID = -183483196479684380L;

	Map<Long, List<Box>> boxesMap;

	public Map<Long, List<Box>> getBoxesMap() {
		return boxesMap;
	}

	public void setBoxesMap(Map<Long, List<Box>> boxesMap) {
		this.boxesMap = boxesMap;
	}

	public Map<Long, Box> getMapByBoxId() {
		Map<Long, Box> boxesMapByBoxId;
		if (this.boxesMap == null) {
			boxesMapByBoxId = new HashMap<Long, Box>();
		} else {
			boxesMapByBoxId = new HashMap<Long, Box>();
			for (long cardId : this.boxesMap.keySet()) {

				List<Box> boxLst = this.boxesMap.get(cardId);

				for (Box box : boxLst) {

					// The first Box object met for an id is kept; later ones with the same id are
					// dropped, but their card id still goes onto the kept Box.
					if (boxesMapByBoxId.get(box.getId()) == null) {
						boxesMapByBoxId.put(box.getId(), box);
					}

					if (boxesMapByBoxId.get(box.getId()).getCardLst() == null) {
						boxesMapByBoxId.get(box.getId()).setCardLst(
								new ArrayList<Long>());
					}
					// Example: {7:[box 1], 9:[box 1]} gives {1: box with cards [7, 9]}. The Box
					// objects themselves are changed, so this check stops repeat calls from adding
					// 7 twice.
					if (!boxesMapByBoxId.get(box.getId()).getCardLst()
							.contains(cardId)) {
						boxesMapByBoxId.get(box.getId()).getCardLst()
								.add(cardId);
					}

				}

			}
		}
		return boxesMapByBoxId;
	}

	public List<Box> getBoxes() {
		List<Box> map = null;
		if (this.boxesMap == null) {
			map = new ArrayList<Box>();
		} else {
			map = new ArrayList<Box>();
			map.addAll(this.getMapByBoxId().values());
		}
		return map;
	}

	public List<Box> getBoxes(Long cid) {
		// If the map exists but has no entry for cid, Map.get returns null rather than an empty
		// list.
		return this.boxesMap == null ? new ArrayList<Box>() : this.boxesMap.get(cid);
	}

}
