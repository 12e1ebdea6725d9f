package com.bralerix.games.wordsmith.notify.adm;

import com.amazon.device.messaging.ADMMessageReceiver;

public class ADMReceiver extends ADMMessageReceiver {

  // Hands received ADM intents to ADMService.
  public ADMReceiver() {
      super(ADMService.class);
  }
}
