// Stand-in for Tapjoy's purchase or reward request, handed to TJPlacementListener.
package com.tapjoy;

public interface TJActionRequest {
}
