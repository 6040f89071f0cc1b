// Stand-in for the IronSource mediation SDK, which no registry serves: only what the app calls.
package com.ironsource.mediationsdk.model;

public class Placement {
}
