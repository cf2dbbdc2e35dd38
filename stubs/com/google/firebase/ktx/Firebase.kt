// Stand-in for com.google.firebase.ktx.Firebase (receiver of the ktx extensions), written for this project.
package com.google.firebase.ktx

object Firebase
