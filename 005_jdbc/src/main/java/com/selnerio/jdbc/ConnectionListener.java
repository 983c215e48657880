package com.selnerio.jdbc;

interface ConnectionListener
{
    void connectionClosed();
}
