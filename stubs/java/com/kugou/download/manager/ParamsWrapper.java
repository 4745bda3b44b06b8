// Stand-in for the kugou download library (not available here): a type named only by an interface nothing implements.
package com.kugou.download.manager;

public class ParamsWrapper {
}
