package com.solvavo.api.ui;

/**
 * The camera widget. Its view (VideoCameraView) and its calls (openCamera, takePicture and the
 * rest) come with the media area; until then it is a widget with its table only, which
 * camera.releaseRawBytes tells apart from the raw bytes it is given.
 */
public class CameraWidget extends LuaWidget {
}
