/*
 * Gives a Runnable access to the CallbackContext it must answer.
 */
package com.evderex.decode

import org.apache.cordova.CallbackContext

abstract class DecodeRunnable(var callbackContext: CallbackContext) : Runnable
