#!/bin/sh
# Keeps the set-top-box discovery (SSDP-style multicast to 239.255.255.250) on this machine:
# turns multicast on for the loopback device and routes the group to it when that is missing.
# Run as root, before the tests or the app are started.
ip link show lo | grep -q MULTICAST || ip link set lo multicast on
ip route show table main 239.255.255.250/32 | grep -q 'dev lo' || ip route replace 239.255.255.250/32 dev lo
