// Stand-in for the old AdMob SDK's AdRequest, which no registry serves.
package com.google.ads;

public class AdRequest {
}
