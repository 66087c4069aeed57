/*
 * Activity with an empty body, so the inherited Flutter embedding creates and displays the Flutter
 * UI.
 */
package com.fenvatro.hfqhw

import io.flutter.embedding.android.FlutterActivity

class MainActivity: FlutterActivity() {
}
