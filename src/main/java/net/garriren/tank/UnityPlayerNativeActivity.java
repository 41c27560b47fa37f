package net.garriren.tank;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

// The game's base activity: creates the Unity player and shows it.
public class UnityPlayerNativeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new UnityPlayer(this));
	}
}
