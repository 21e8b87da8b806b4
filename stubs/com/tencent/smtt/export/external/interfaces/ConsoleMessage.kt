// Stand-in for the X5 web SDK's ConsoleMessage: a copy of the system console message.
package com.tencent.smtt.export.external.interfaces

class ConsoleMessage(message: android.webkit.ConsoleMessage) :
    android.webkit.ConsoleMessage(message.message(), message.sourceId(), message.lineNumber(), message.messageLevel())
