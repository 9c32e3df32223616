package net.prilalor.app2

/** A package to renew into: portal profile id, name, GB and price. */
data class Pkg(val id: Int, val name: String, val gb: Double, val price: Double)
