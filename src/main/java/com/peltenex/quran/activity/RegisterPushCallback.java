/*
 * Handles the reply to a push registration request: when the body reports status 200, the returned
 * token and push id are written into the main activity's default preferences, while failures and
 * any other reply change nothing.
 */
package com.peltenex.quran.activity;

import com.peltenex.quran.data.DeviceRegistration;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RegisterPushCallback implements Callback<DeviceRegistration> {

	final MainActivity mainActivity;

	RegisterPushCallback(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void onResponse(Call<DeviceRegistration> call, Response<DeviceRegistration> response) {
		DeviceRegistration deviceRegistration = response.body();
		if (deviceRegistration != null && deviceRegistration.getStatusCode() == 200) {
			// This replaces the activity's shared editor field, so later users of that field get
			// this editor; commit writes synchronously.
			mainActivity.defaultPrefsEditor = mainActivity.defaultPrefs.edit();
			mainActivity.defaultPrefsEditor.putString("token", deviceRegistration.getToken());
			mainActivity.defaultPrefsEditor.putString("push_id", deviceRegistration.getPushId());
			mainActivity.defaultPrefsEditor.commit();
		}
	}

	@Override
	public void onFailure(Call<DeviceRegistration> call, Throwable throwable) {
	}
}
