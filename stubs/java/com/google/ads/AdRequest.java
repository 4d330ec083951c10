// Stand-in for the old AdMob SDK's AdRequest: a request that carries nothing.
package com.google.ads;

public class AdRequest {
}
