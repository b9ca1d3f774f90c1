<users>
    <user name="ann" password="pw1" sessionmask="1"/>
    <user name="bob" password="pw2" sessionmask="1"/>
</users>
