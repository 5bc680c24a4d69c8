/*
 * Singleton that loads address and location data from the common host and answers callers through
 * callbacks. getLocation caches the location map in the instance and shares one request among
 * concurrent callers through a waiting list. getLocationCode chains getLocation and getAddress,
 * matching the location text against province and city names to build a code string. destroyModel
 * clears the singleton, so the cached location goes with it.
 */
package com.zentevio.mobile.contact.model;

import com.zentevio.mobile.contact.domain.City;
import com.zentevio.mobile.contact.domain.Province;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CityModel extends BaseModel {

	private CityModel() {
	}

	private static CityModel instance = null;

	/**
	 * Raw map type; when set, loadCityMap answers from it synchronously instead of posting.
	 */
	public static Map cityMap = null;

	public void loadCityMap(HcAsyncTaskPostExe<Map> hcAsyncTaskPostExe) {
		if (cityMap != null) {
			hcAsyncTaskPostExe.sendOkData(cityMap);
		} else {
			String _url = BaseApplication.httpCommonHost()
					+ "/uiCommon/address/get.json";
			HashMap<String, Object> reqParams = new HashMap<String, Object>();
			// The caller's callback goes straight to the request, so it receives the response
			// parsed as a raw Map.
			HcFactory.getGlobalHc().postAsyn(_url, reqParams,
					new TypeToken<ZentevioRestapiRes<Map>>() {
					}, hcAsyncTaskPostExe);
		}
	}

	/**
	 * Checked by getAddress before it posts the address request.
	 */
	private GetAddressRet getAddressRetCache;

	public void getAddress(HcAsyncTaskPostExe<GetAddressRet> hcAsyncTaskPostExe) {

		if (this.getAddressRetCache != null) {
			hcAsyncTaskPostExe.sendOkData(this.getAddressRetCache);
		}

		String _url = BaseApplication.httpCommonHost()
				+ "/uiCommon/address/get.json";
		HashMap<String, Object> reqParams = new HashMap<String, Object>();
		HcFactory.getGlobalHc().postAsyn(_url, reqParams,
				new TypeToken<ZentevioRestapiRes<GetAddressRet>>() {
				}, hcAsyncTaskPostExe);
	}

	public void getLocation(
			final HcAsyncTaskPostExe<Map<String, String>> hcAsyncTaskPostExe) {
		// Three states: with data present the caller is answered at once, during a load it is
		// queued, and otherwise this call starts the load.
		if (this.locationData != null) {
			hcAsyncTaskPostExe.sendOkData(this.locationData);
		} else if (this.loadingLocation) {
			this.waitLocation.add(hcAsyncTaskPostExe);
		} else {
			this.loadingLocation = true;
			// The caller that starts the load queues itself too, so every caller is answered by
			// the same loop in the handlers.
			this.waitLocation.add(hcAsyncTaskPostExe);
			String _url = BaseApplication.httpCommonHost()
					+ "/uiCommon/location/get.json";
			HashMap<String, Object> reqParams = new HashMap<String, Object>();
			HcFactory.getGlobalHc().postAsyn(_url, reqParams,
					new TypeToken<ZentevioRestapiRes<Map<String, String>>>() {
					},
					new HcAsyncTaskPostExe<Map<String, String>>() {

						@Override
						protected void ok(Map<String, String> data) {
							CityModel.this.locationData = data;
							CityModel.this.loadingLocation = false;
							// Copying and then clearing before the loop lets a waiter call
							// getLocation again without changing the list being iterated; such a
							// call is answered from locationData.
							List<HcAsyncTaskPostExe<Map<String, String>>> waiters = new ArrayList<HcAsyncTaskPostExe<Map<String, String>>>(CityModel.this.waitLocation);
							CityModel.this.waitLocation.clear();
							for (HcAsyncTaskPostExe<Map<String, String>> h : waiters) {
								h.runExecute(this.getRunExecuteInput());
							}
						};

						@Override
						protected void ohterErr(int httpCode, Exception e) {
							// On failure locationData stays null, so the next getLocation call
							// sends a fresh request.
							CityModel.this.loadingLocation = false;
							List<HcAsyncTaskPostExe<Map<String, String>>> waiters = new ArrayList<HcAsyncTaskPostExe<Map<String, String>>>(CityModel.this.waitLocation);
							CityModel.this.waitLocation.clear();
							for (HcAsyncTaskPostExe<Map<String, String>> h : waiters) {
								h.runExecute(this.getRunExecuteInput());
							}
						}

						@Override
						protected void statusCodeErr(
								ZentevioRestapiRes<Map<String, String>> ret) {
							// Same hand-off as the transport error path, for a response carrying
							// an error status.
							CityModel.this.loadingLocation = false;
							List<HcAsyncTaskPostExe<Map<String, String>>> waiters = new ArrayList<HcAsyncTaskPostExe<Map<String, String>>>(CityModel.this.waitLocation);
							CityModel.this.waitLocation.clear();
							for (HcAsyncTaskPostExe<Map<String, String>> h : waiters) {
								h.runExecute(this.getRunExecuteInput());
							}
						}

					});

		}

	}

	public void getLocationCode(final AsyncTaskPostExe<String> asyncTaskPostExe) {
		this.getLocation(new HcAsyncTaskPostExe<Map<String, String>>() {

			@Override
			protected void ok(Map<String, String> data) {
				// trimToEmpty turns a missing location entry into an empty string, so the indexOf
				// calls below never receive null.
				final String location = StringUtils.trimToEmpty(data
						.get("location"));
				CityModel.this.getAddress(new HcAsyncTaskPostExe<GetAddressRet>() {

					@Override
					protected void ok(GetAddressRet city_json) {

						String code = "";
						// Example: location "North Province East City", province "North Province"
						// id 12, city "East City" cid 1201 gives "12 1201". A matching province
						// with no matching city appends its id and the search moves on, so such
						// ids join with no separator. With no match at all, the code is empty.
						for (Province prov : city_json.provinces) {
							if (location.indexOf(prov.getName()) == -1) {
								continue;
							}

							code += prov.getId();

							for (City city : prov.getCities()) {
								if (location.indexOf(city.getCname()) == -1) {
									continue;
								}
								code += " " + city.getCid();

								// The first matching city ends the search and delivers the code;
								// the call below runs only when no city matched.
								asyncTaskPostExe.runExecute(code);
								return;
							}

						}

						asyncTaskPostExe.runExecute(code);
					}

				});
			}

		});

	}

	public static synchronized CityModel getInstance() {
		if (instance == null) {
			instance = new CityModel();
		}
		return instance;
	}

	@Override
	public void destroyModel() {
		instance = null;
	}

	/**
	 * Shape of the address response; getLocationCode reads its provinces field directly.
	 */
	public static class GetAddressRet {
		private List<Province> provinces;

		public List<Province> getProvinces() {
			return provinces;
		}

		public void setProvinces(List<Province> provinces) {
			this.provinces = provinces;
		}
	}

	/**
	 * Set only by a successful location request; nothing shown clears it while this instance
	 * lives.
	 */
	private Map<String, String> locationData;
	private boolean loadingLocation = false;
	/**
	 * Callbacks waiting on the in-flight location request, including the one that started it.
	 */
	private List<HcAsyncTaskPostExe<Map<String, String>>> waitLocation = new ArrayList<HcAsyncTaskPostExe<Map<String, String>>>();

}
