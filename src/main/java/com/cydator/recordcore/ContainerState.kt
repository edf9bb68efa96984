package com.cydator.recordcore

/** Whether ScreenHost shows the game's view in its float window. */
enum class ContainerState { HIDDEN, SHOWN }
