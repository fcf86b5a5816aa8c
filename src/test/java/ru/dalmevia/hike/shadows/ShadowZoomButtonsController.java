// The host's part, not the app's: osmdroid 4.3's MapView NPEs in ZoomButtonsController.setZoomInEnabled
// under Robolectric (whose own shadow empties the constructor); this makes the setters MapView calls no-ops.
package ru.dalmevia.hike.shadows;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ZoomButtonsController.class)
public class ShadowZoomButtonsController extends org.robolectric.shadows.ShadowZoomButtonsController {

	@Implementation
	protected void setZoomInEnabled(boolean enabled) {
	}

	@Implementation
	protected void setZoomOutEnabled(boolean enabled) {
	}
}
