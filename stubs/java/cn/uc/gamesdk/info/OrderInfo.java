package cn.uc.gamesdk.info;

/** Stand-in for the UC game SDK (not the real SDK): the order that a payment answers with. */
public class OrderInfo {
}
