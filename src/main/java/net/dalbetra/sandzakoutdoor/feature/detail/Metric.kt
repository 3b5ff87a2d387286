/*
 * Declares a fixed set of five Metric constants, in declaration order.
 */
package net.dalbetra.sandzakoutdoor.feature.detail

enum class Metric { ELE, SPEED, HR, CAD, POW }
