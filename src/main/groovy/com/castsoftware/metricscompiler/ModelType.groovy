package com.castsoftware.metricscompiler

/**
 * Kind of model being read: a FULL model, a FRAGMENT (plugin) whose own metrics have ids over one
 * million, or the BASE model that a fragment hooks into.
 */
enum ModelType {
	FULL, FRAGMENT, BASE
}
