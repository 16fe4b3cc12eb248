package com.peltenex.quran.activity;

import com.google.gson.Gson;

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
		String responseBodyText = "onResponse: " + new Gson().toJson(response.body());
		String responseCodeText = "code: " + response.code();
		// Token and push_id are written in one commit, and only when the body's status code is
		// 200. This replaces the activity's shared editor. On failure nothing is stored.
		if (deviceRegistration != null && deviceRegistration.getStatusCode() == 200) {
			mainActivity.defaultPrefsEditor = mainActivity.defaultPrefs.edit();
			mainActivity.defaultPrefsEditor.putString("token", deviceRegistration.getToken());
			mainActivity.defaultPrefsEditor.putString("push_id", deviceRegistration.getPushId());
			String status = "enterd: "+deviceRegistration.getStatusCode();
			mainActivity.defaultPrefsEditor.commit();
		}
	}

	@Override
	public void onFailure(Call<DeviceRegistration> call, Throwable throwable) {

		String errorMessage = "Error: " + throwable.toString();
		
	}
}
