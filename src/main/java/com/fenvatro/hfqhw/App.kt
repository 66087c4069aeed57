/*
 * Application class that adds nothing of its own, so Flutter's application base behavior runs
 * unchanged.
 */
package com.fenvatro.hfqhw

import io.flutter.app.FlutterApplication

class App : FlutterApplication() {
}
