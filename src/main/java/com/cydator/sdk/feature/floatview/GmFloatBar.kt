package com.cydator.sdk.feature.floatview

/**
 * A float bar that FloatPanelManager.floatBars holds by its activity's class name while it is open:
 * the tap-spot bar (LinkerClickCallback). While one is open the auto-click panel stays shut.
 */
interface GmFloatBar
