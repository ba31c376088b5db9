// Stand-in for the VisualOn OSMP player SDK's open parameters (player renderer); none are needed.
package com.visualon.OSMPPlayer;

public class VOOSMPOpenParam {
}
