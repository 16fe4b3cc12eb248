package com.peltenex.quran.activity;

import android.content.SharedPreferences;

import com.peltenex.quran.data.DeviceRegistration;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class UpdateTokenCallback implements Callback<DeviceRegistration> {

	final MainActivity mainActivity;

	UpdateTokenCallback(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void onResponse(Call<DeviceRegistration> call, Response<DeviceRegistration> response) {
		DeviceRegistration deviceRegistration = response.body();
		// Token and push_id are replaced only when the body's own status code is 200. The HTTP code
		// is not checked, and a failed call leaves them as they were.
		if (deviceRegistration != null && deviceRegistration.getStatusCode() == 200) {
			SharedPreferences.Editor editor = mainActivity.defaultPrefs.edit();
			editor.putString("token", deviceRegistration.getToken());
			editor.putString("push_id", deviceRegistration.getPushId());
			editor.commit();
		}
	}

	@Override
	public void onFailure(Call<DeviceRegistration> call, Throwable throwable) {
	}
}
