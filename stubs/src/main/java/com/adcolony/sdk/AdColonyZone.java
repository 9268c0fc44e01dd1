// Stand-in for AdColony's zone, which an unfilled request reports.
package com.adcolony.sdk;

public class AdColonyZone {
}
