#!/bin/bash
# Instala (se faltar) e inicia o Firebird 3 desta máquina, e cria o banco do PDV com o esquema
# e os dados de referência de src/main/resources/banco. Roda como root.
# Uso: scripts/prepara_banco.sh [--recriar]   (--recriar apaga e cria o banco de novo)
set -e
cd "$(dirname "$0")/.."
prop() { grep -E "^$1=" pdv.properties | head -1 | cut -d= -f2-; }
HOST=$(prop FB_HOST); PORTA=$(prop FB_PORTA); BANCO=$(prop FB_LOCAL)
USUARIO=$(prop FB_USUARIO); SENHA=$(prop FB_SENHA)

if [ ! -x /usr/sbin/fbguard ]; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q firebird3.0-server
fi
if ! (exec 3<>/dev/tcp/127.0.0.1/$PORTA) 2>/dev/null; then
    mkdir -p /run/firebird3.0
    chown firebird:firebird /run/firebird3.0
    su firebird -s /bin/sh -c "/usr/sbin/fbguard -daemon -forever"
    for i in $(seq 1 30); do (exec 3<>/dev/tcp/127.0.0.1/$PORTA) 2>/dev/null && break; sleep 1; done
fi

sql() { isql-fb -q -user "$USUARIO" -password "$SENHA" "$@"; }
# As credenciais do pdv.properties valem para o servidor: a senha que o Debian sorteou é trocada.
TESTE="create database '$HOST/$PORTA:/var/lib/firebird/3.0/data/teste_senha.fdb';"
if ! echo "$TESTE drop database;" | sql >/dev/null 2>&1; then
    . /etc/firebird/3.0/SYSDBA.password
    echo "$TESTE alter user $USUARIO password '$SENHA'; drop database;" | isql-fb -q -user "$ISC_USER" -password "$ISC_PASSWORD"
    sed -i "s/^ISC_PASSWORD=.*/ISC_PASSWORD=\"$SENHA\"/" /etc/firebird/3.0/SYSDBA.password
fi

if [ "$1" = "--recriar" ] && [ -f "$BANCO" ]; then
    echo "drop database;" | sql "$HOST/$PORTA:$BANCO"
fi
if [ ! -f "$BANCO" ]; then
    echo "create database '$HOST/$PORTA:$BANCO' page_size 16384 default character set UTF8;" | sql
    sql -b -ch UTF8 "$HOST/$PORTA:$BANCO" -i src/main/resources/banco/schema.sql
    sql -b -ch UTF8 "$HOST/$PORTA:$BANCO" -i src/main/resources/banco/dados.sql
fi
